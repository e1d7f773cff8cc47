package collections;

public class ArrayExtensions {

    /** The only element of the array, or null when it has zero or several. */
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
