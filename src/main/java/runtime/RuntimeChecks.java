/*
 * Throws Kotlin-style errors for nulls and compares two values even when they are null.
 */
package runtime;

/**
 * Null checks that fail like Kotlin's intrinsics, and a null-safe equals.
 */
public class RuntimeChecks {

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    public static void checkParameterIsNotNull(Object value, String paramName) {
        if (value == null) {
            // Index 1 is the frame of the method that called checkParameterIsNotNull. Its class
            // and method name go into the message.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            throw new IllegalArgumentException("Parameter specified as non-null is null: method "
                    + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + paramName);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // areEqual(null, null) is true, and a null compared with a non-null value is false.
        return first == null ? second == null : first.equals(second);
    }
}
