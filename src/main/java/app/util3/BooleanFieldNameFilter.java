/*
 * Renames JSON properties during fastjson serialization so boolean and Boolean fields keep their
 * declared names. For each property name, it scans the fields of the object's class and all its
 * superclasses. Each boolean field name is lowercased and a leading "is" is dropped. If the result
 * equals the property name, ignoring case, the declared field name is returned; otherwise the
 * property name passes through unchanged.
 */
package app.util3;

import com.alibaba.fastjson.serializer.NameFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BooleanFieldNameFilter implements NameFilter {

	 /**
     * 利用反射获取包括所有父类的所有字段(private, protected, public)
     */
    private List<Field> getAllDeclaredFields(Class<?> cls) {
        List<Field> fieldList = new ArrayList<Field>();
 
        Class<?> tmpClass = cls;
 
        while (tmpClass != null && !tmpClass.equals(Object.class)) {
            fieldList.addAll(new ArrayList<Field>(Arrays
                    .asList(tmpClass.getDeclaredFields())));
            tmpClass = tmpClass.getSuperclass();
        }
 
        return fieldList;
    }
	    
	@Override
	public String process(Object object, String name, Object value) {

		List<Field> fieldList = getAllDeclaredFields(object.getClass());
		Map<String, String> map = new HashMap<String, String>();
		for (Field field : fieldList) {
			boolean access = field.isAccessible();
			field.setAccessible(true);
			if (field.getType().equals(boolean.class)
					|| field.getType().equals(Boolean.class)) {
				String fieldName = field.getName().toLowerCase();
				// Only a leading "is" in the lowered name is removed.
				if (fieldName.startsWith("is")) {
					fieldName = fieldName.substring(2);
				}
				if (fieldName.equals(name.toLowerCase())) {
					// Example: field isActive becomes isactive, is stripped to active, and matches
					// property "active", which is then written as "isActive". Superclass fields
					// come later in the list, so a superclass match overwrites this entry.
					map.put(name, field.getName());
				}
			}
			field.setAccessible(access);
		}

		if (map.containsKey(name))
			return map.get(name);
		
		return name;
		
	}
}
