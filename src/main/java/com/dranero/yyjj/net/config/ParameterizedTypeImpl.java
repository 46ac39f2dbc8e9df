/*
 * Builds a ParameterizedType at run time from a raw class and its type arguments, so
 * reflection-based parsers can be given a full generic target. Equality and hashing use only the
 * raw type and the arguments, so two instances built from the same parts match each other, and
 * equals also accepts any ParameterizedType with those parts and no owner.
 */
package com.dranero.yyjj.net.config;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A ParameterizedType built at run time, e.g. HttpResult&lt;T&gt; for the JSON parsers.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class<?> raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
        this.raw = raw;
        // A null argument array is stored as an empty one, so no other method has to check for
        // null.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Hands out a copy, so callers cannot change the stored arguments.
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        // Always null: the type is treated as top-level, and equals requires the same of the other
        // type.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType other = (ParameterizedType) o;
        return raw.equals(other.getRawType()) && other.getOwnerType() == null
                && Arrays.equals(args, other.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(args) ^ raw.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(raw.getName());
        if (args.length > 0) {
            sb.append('<');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                // For example, a raw HttpResult with the single argument String prints as
                // com.dranero.yyjj.net.result.HttpResult<java.lang.String>.
                sb.append(args[i].getTypeName());
            }
            sb.append('>');
        }
        return sb.toString();
    }
}
