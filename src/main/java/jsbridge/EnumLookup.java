/*
 * Finds an enum constant by walking getEnumConstants in declaration order and comparing names
 * without regard to case, so the first match wins and a null name matches nothing.
 */
package jsbridge;

public class EnumLookup {

    /**
     * The constant of the given name, case ignored; null when there is none.
     */
    public static Object lookup(final Class<? extends Enum<?>> type, final String name) {
        for (final Enum<?> constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return null;
    }
}
