package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend server (stubs/backend): gives an answer the shape
 * of the response model that the app parses it into. Lists are present (empty), option objects
 * ({value, desc}) are present, amounts and counts are "0", and an xxxOption field is built from
 * the plain xxx value with the seed data's option texts. The model is read from the response type named in
 * routes.tsv; a type that isn't on the class path leaves the answer as it is.
 */
final class Shape {
    private static final Pattern NUMERIC = Pattern.compile(
            "(total|amount|balance|paid|num|count|money|cost|debt|payment)"
                    + "|.*(Total|Amount|Balance|Paid|Num|Count|Money|Cost|Debt|Payment)");
    private static final int MAX_DEPTH = 3;
    private final Seed seed;

    Shape(Seed seed) {
        this.seed = seed;
    }

    /** Parses "a.B<c.D>" into a Type made of classes and one type argument. */
    static Type parse(String expr) {
        expr = expr.trim();
        if (expr.isEmpty() || "void".equals(expr)) {
            return null;
        }
        int lt = expr.indexOf('<');
        final Class<?> raw = load(lt < 0 ? expr : expr.substring(0, lt));
        if (raw == null) {
            return null;
        }
        if (lt < 0) {
            return raw;
        }
        final Type arg = parse(expr.substring(lt + 1, expr.lastIndexOf('>')));
        if (arg == null) {
            return raw;
        }
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return new Type[]{arg};
            }

            public Type getRawType() {
                return raw;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    static Class<?> load(String name) {
        try {
            return Class.forName(name, false, Shape.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    Object fill(Object value, Type type) {
        return fill(value, type, new HashMap<String, Type>(), new HashSet<Class<?>>(), 0);
    }

    private Object fill(Object value, Type type, Map<String, Type> bound, Set<Class<?>> path, int depth) {
        if (type instanceof TypeVariable) {
            type = bound.get(((TypeVariable<?>) type).getName());
        }
        if (type == null) {
            return value;
        }
        Class<?> raw = rawClass(type);
        if (raw == null) {
            return value;
        }
        if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
            Type element = elementType(type);
            JSONArray list = value instanceof List ? toArray((List<?>) value) : new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                list.set(i, fill(list.get(i), element, bound, path, depth));
            }
            return list;
        }
        if (!isModel(raw) || path.contains(raw)) {
            return value;
        }
        if (!(value instanceof Map)) {
            if (value == null || value instanceof List) {
                return value;
            }
            // a plain value where the model wants an option object: {value, desc}
            JSONObject option = new JSONObject();
            option.put("value", String.valueOf(value));
            option.put("desc", "");
            value = option;
        }
        JSONObject obj = value instanceof JSONObject ? (JSONObject) value : new JSONObject((Map<String, Object>) value);
        Map<String, Type> inner = new HashMap<String, Type>();
        if (type instanceof ParameterizedType) {
            TypeVariable<?>[] vars = raw.getTypeParameters();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            for (int i = 0; i < vars.length && i < args.length; i++) {
                Type a = args[i];
                inner.put(vars[i].getName(), a instanceof TypeVariable ? bound.get(((TypeVariable<?>) a).getName()) : a);
            }
        }
        path.add(raw);
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                ParameterizedType sup = (ParameterizedType) c.getGenericSuperclass();
                TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    inner.put(vars[i].getName(), sup.getActualTypeArguments()[i]);
                }
            }
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                    continue;
                }
                String name = f.getName();
                Object v = obj.get(name);
                if (v == null && "total".equals(name) && ("ServiceBillDetail".equals(c.getSimpleName()) || "GoodsBillDetail".equals(c.getSimpleName()))) {
                    continue; // a catalogue service or goods has no line total: the bill computes it from price and count
                }
                if (v == null && name.endsWith("Option") && name.length() > 6) {
                    Object plain = obj.get(name.substring(0, name.length() - 6));
                    if (plain != null && !(plain instanceof Map) && !(plain instanceof List)) {
                        v = seed.option(name, String.valueOf(plain));
                    }
                }
                Class<?> ft = rawClass(f.getGenericType());
                if (v != null && !(v instanceof Map) && !(v instanceof List) && ft != null && isModel(ft)) {
                    // a plain value where the model wants an object: an option gets {value, desc};
                    // for any other model it says nothing (a getter's flag posted under its name)
                    v = isOption(ft) ? seed.option(name.endsWith("Option") ? name : name + "Option", String.valueOf(v)) : null;
                    obj.remove(name);
                }
                if (v == null && "typeOption".equals(name) && "CompanyCamerasBean".equals(c.getSimpleName())) {
                    continue; // a camera of no type: its row shows no type title
                }
                Object filled = v != null ? fill(v, f.getGenericType(), inner, path, depth + 1)
                        : empty(name, f.getGenericType(), inner, path, depth + 1);
                if (filled != null) {
                    obj.put(name, filled);
                }
            }
        }
        path.remove(raw);
        return obj;
    }

    private Object empty(String name, Type type, Map<String, Type> bound, Set<Class<?>> path, int depth) {
        if (type instanceof TypeVariable) {
            type = bound.get(((TypeVariable<?>) type).getName());
        }
        Class<?> raw = rawClass(type);
        if (raw == null) {
            return null;
        }
        if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
            return new JSONArray();
        }
        if (raw == String.class) {
            // a goods with no stock alert has no alarmNum (预警 无), nor a bill with no deposit its depositedAmount
            return NUMERIC.matcher(name).matches() && !"alarmNum".equals(name) && !"depositedAmount".equals(name) ? "0" : null;
        }
        if (Number.class.isAssignableFrom(raw)) {
            return 0;
        }
        if (raw == Boolean.class) {
            return false;
        }
        // a custom pay type has no payTypeOption, nor a camera not yet set up its siteOption, nor a car
        // insured nowhere its insurers, nor a bill with no oil-meter reading its oilMeterOption: screens
        // tell them by that (a custom type from a built-in one; a camera's position still to pick; 承保公司：无);
        // nor a card of no sort its cardSort (the change-sort screen then names the card by its cardName),
        // nor a camera sighting at no work station its workStationTypeOption (工位：null/null otherwise),
        // nor a client brought by no source its partnerTypeOption (编辑客户 lets 推荐渠道 be picked then)
        if (isModel(raw) && depth <= MAX_DEPTH && !path.contains(raw) && (name.endsWith("Option") || isOption(raw))
                && !"payTypeOption".equals(name) && !"siteOption".equals(name) && !"oilMeterOption".equals(name) && !"cardSort".equals(name)
                && !"insuranceCompanyOption".equals(name) && !"tcInsuranceCompanyOption".equals(name)
                && !"workStationTypeOption".equals(name) && !"partnerTypeOption".equals(name)) {
            return fill(new JSONObject(), type, bound, path, depth);
        }
        return null;
    }

    /** An option model: {value, desc}, the pair that screens read without a null check. */
    private static boolean isOption(Class<?> c) {
        boolean value = false, desc = false;
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                value |= "value".equals(f.getName());
                desc |= "desc".equals(f.getName());
            }
        }
        return value && desc;
    }

    /** True for an answer type that is one model object (not a list, text or number). */
    static boolean isModel(Type t) {
        Class<?> raw = rawClass(t);
        return raw != null && !isList(t) && isModel(raw);
    }

    private static boolean isModel(Class<?> c) {
        String n = c.getName();
        return !c.isPrimitive() && !c.isEnum() && !c.isInterface() && !n.startsWith("java.")
                && !n.startsWith("android.") && !n.startsWith("com.alibaba.");
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        }
        if (t instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) t).getRawType();
        }
        if (t instanceof GenericArrayType) {
            return Object[].class;
        }
        return null;
    }

    private static Type elementType(Type t) {
        if (t instanceof ParameterizedType) {
            return ((ParameterizedType) t).getActualTypeArguments()[0];
        }
        if (t instanceof GenericArrayType) {
            return ((GenericArrayType) t).getGenericComponentType();
        }
        if (t instanceof Class && ((Class<?>) t).isArray()) {
            return ((Class<?>) t).getComponentType();
        }
        return null;
    }

    private static JSONArray toArray(List<?> list) {
        return list instanceof JSONArray ? (JSONArray) list : new JSONArray(new java.util.ArrayList<Object>(list));
    }

    /** True when the type is a list, so a list answer goes out bare rather than as a page. */
    static boolean isList(Type t) {
        Class<?> raw = rawClass(t);
        return raw != null && (Collection.class.isAssignableFrom(raw) || raw.isArray());
    }

    /** True when the model has a rows list: a page answer {rows, total}. */
    static boolean isPage(Type t) {
        Class<?> raw = rawClass(t);
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                if (Collection.class.isAssignableFrom(c.getDeclaredField("rows").getType())) {
                    return true;
                }
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        return false;
    }
}
