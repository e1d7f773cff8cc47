/*
 * Looks up Throwable's addSuppressed(Throwable) and getSuppressed methods once by reflection, then
 * calls addSuppressed through the cached Method. Because the call goes through reflection, the
 * code still runs where the method cannot be found: the lookup stores null and addSuppressed does
 * nothing. newStrategy returns a new DefaultStrategy on each call.
 */
package app.compat.throwable;

import collections.ArrayExtensions;

import runtime.RuntimeChecks;

import strategy.DefaultStrategy;
import strategy.Strategy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SuppressedExceptions {

    /**
     * Holder class: the JVM runs its static initializer only on first access, which here is the
     * first addSuppressed call, so the method scan happens at most once.
     */
    private static final class SuppressedMethods {

        public static final SuppressedMethods instance;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            instance = new SuppressedMethods();

            //获取所有方法
            Method[] throwableMethods = Throwable.class.getMethods();
            RuntimeChecks.checkExpressionValueIsNotNull(throwableMethods, "throwableMethods");
            //使用addSuppressed方法和传入Throwable类型的参数香的Java方法
            Method addSuppressedPred = null;
            // Takes the first addSuppressed whose only parameter type is Throwable; singleOrNull
            // gives null for zero or several parameters, so those overloads never match.
            for (Method it : throwableMethods) {
                if (RuntimeChecks.areEqual(it.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = it.getParameterTypes();
                    RuntimeChecks.checkExpressionValueIsNotNull(parameterTypes, "it.parameterTypes");
                    if (RuntimeChecks.areEqual(ArrayExtensions.singleOrNull(parameterTypes), Throwable.class)) {
                        //找到这个方法
                        addSuppressedPred = it;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressedPred;

            //getSuppressed方法
            Method getSuppressedPred = null;
            // getSuppressed is matched by name alone, taking the first method with that name.
            for (Method it : throwableMethods) {
                if (RuntimeChecks.areEqual(it.getName(), "getSuppressed")) {
                    getSuppressedPred = it;
                    break;
                }
            }
            getSuppressedMethod = getSuppressedPred;
        }
    }

    public void addSuppressed(Throwable cause, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        RuntimeChecks.checkParameterIsNotNull(cause, "cause");
        RuntimeChecks.checkParameterIsNotNull(exception, "exception");

        Method method = SuppressedMethods.addSuppressedMethod;
        // With no method found, the call is a no-op; an exception thrown inside addSuppressed
        // reaches the caller wrapped in InvocationTargetException.
        if (method != null) {
            method.invoke(cause, exception);
        }
    }

    public Strategy newStrategy() {
        return new DefaultStrategy();
    }
}
