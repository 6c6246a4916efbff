/*
 * Fills the View-typed fields of a holder object by reflection. It first finds a findViewById(int)
 * method on the source object's class or one of its superclasses. Then, for each field declared
 * directly on the given class (inherited fields are not visited), it resolves an id from ViewId,
 * from ViewKey or from the field name, and assigns the view that the lookup returns. The same pass
 * can attach one click listener to Button fields and ClickTarget fields. Most per-field failures
 * are logged or printed, and the loop moves on to the next field.
 */
package app.inject;

import android.view.View;
import android.widget.Button;

import com.jalvonex.supercarstore.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import app.util3.Logger;

public class ViewInjector {
    private static final String TAG = "c";

    /**
     * 获取Activity、Fragment、View等的findViewById方法，用来查找布局里面的控件
     *
     * @param viewHolderClz 调用者的继承类的Class对象
     * @return 返回一个反射的method对象
     */
    @SuppressWarnings("all")
    private static Method findViewByIdMethod(Class<?> viewHolderClz) {

        // getDeclaredMethod sees only methods declared on this exact class, so a miss is expected
        // on subclasses that merely inherit findViewById; the catch handles it by climbing to the
        // superclass.
        try {
            Method method = viewHolderClz.getDeclaredMethod("findViewById", int.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            //如果该类没有findViewById这个方法，那么就到父类寻找
            Class<?> superClass = viewHolderClz.getSuperclass();
            // Null means no class up to the root declares the method, and the caller treats that
            // as "nothing to inject".
            if (superClass == null) {
                return null;
            }
            return findViewByIdMethod(superClass);
        }

    }

    /**
     * 反射给属性注入真实的UI的view
     *
     * @param viewHolderClz            ViewHolder类
     * @param findViewByIdMethod       findViewById方法的method
     * @param viewHolder               ViewHolder的对象
     * @param fromObject               资源依赖对象，例如Activity，Fragment，View等对象
     * @param enableStaticFieldsInject 是否允许查找静态属性
     * @param listener                 点击事件监听器
     */
    private static void injectFields(Class<?> viewHolderClz, Method findViewByIdMethod, Object viewHolder, Object fromObject, boolean enableStaticFieldsInject, View.OnClickListener listener) {

        //获取属性列表
        Field[] fields = viewHolderClz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);//设置可访问
            try {
                //判断属性是否需要注入（比如静态属性在enableStaticFieldsInject为false的情况下不被注入）
                if ((Modifier.isStatic(field.getModifiers()) && !enableStaticFieldsInject) || field.getAnnotation(ExcludeInjection.class) != null || !View.class.isAssignableFrom(field.getType())) {
                    // Skipped fields are static fields unless enabled, fields marked
                    // ExcludeInjection, and any field whose type is not View or a View subclass.
                    continue;
                }
                try {
                    int viewId;
                    // 获取控件的id，优先使用ViewId注解
                    ViewId viewIdAnnotation = field.getAnnotation(ViewId.class);
                    if (viewIdAnnotation != null) {
                        // The annotated id is used as given, with no check against the R.id
                        // constants.
                        viewId = viewIdAnnotation.id();
                    } else {//没有ViewId注解
                        //查看有没有ViewKey注解，有就用key注解的值，否则用属性的名称作为查找控件的id
                        ViewKey viewKeyAnnotation = field.getAnnotation(ViewKey.class);
                        // Example: a field named btnSave with no annotations looks up
                        // R.id.btnSave; with ViewKey(key = "save") it looks up R.id.save instead.
                        String key = viewKeyAnnotation != null ? viewKeyAnnotation.key() : field.getName();
                        // Reads the static int constant from the generated R.id class; an unknown
                        // name throws NoSuchFieldException, which is logged below, and the field
                        // keeps its value.
                        viewId = R.id.class.getDeclaredField(key).getInt(null);
                    }

                    // The found view is cast to the field's declared type; a view of another type
                    // throws ClassCastException, which none of these catches handle, so the whole
                    // injection stops there.
                    try {
                        //将resourceId处的view赋值给该属性
                        field.set(viewHolder, field.getType().cast(findViewByIdMethod.invoke(fromObject, viewId)));
                        // Reading the field back yields null when findViewById found no view with
                        // that id; the field then stays null and only a debug line is logged.
                        View view = (View) field.get(viewHolder);
                        if (view == null) {
                            Logger.debug(TAG, "在" + fromObject.getClass().getSimpleName() + "里面没有找到对应" + field.getName() + "的id");
                        } else {
                            //如果listener不为空，并且属性是按钮或者有ClickTarget注解，并且属性没有设置ExcludeClick
                            if (listener != null && (Button.class.isAssignableFrom(field.getType()) || field.getAnnotation(ClickTarget.class) != null) && field.getAnnotation(ExcludeClick.class) == null) {
                                // The listener is attached only when one was passed, the field is
                                // a Button subclass or carries ClickTarget, and ExcludeClick is
                                // absent; e.g. an ImageView field needs ClickTarget, while a
                                // Button field does not.
                                Logger.info(TAG, "给" + field.getName() + "设置监听");
                                view.setOnClickListener(listener);//设置点击监听
                            }
                        }
                    } catch (InvocationTargetException e) {
                        // Wraps an exception thrown inside findViewById itself; field.set never
                        // runs, so the field keeps its previous value.
                        e.printStackTrace();
                    }

                } catch (NoSuchFieldException e) {
                    Logger.debug(TAG, "fieldContent\"" + viewHolder.getClass().getName() + "\"里面的控件变量\"" + field.getName() + "\"没有找到和他名称相同的id");
                }
            } catch (IllegalArgumentException e) {
                // field.set or field.get throws this when viewHolder is not an instance of
                // viewHolderClz; for static fields the instance argument is ignored.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给ViewHolderClz这个类的对象引用的变量注入真实的view
     *
     * @param viewHolderClz            ViewHolder类的Class对象
     * @param viewHolder               ViewHolder类的某个实例对象
     * @param fromObject               提供findViewById方法的对象
     * @param enableStaticFieldsInject 是否允许给静态属性注入值
     */
    public static void inject(Class<?> viewHolderClz, Object viewHolder, Object fromObject, boolean enableStaticFieldsInject) {
        // Same pass with a null listener, so no click handlers are attached.
        injectWithListener(viewHolderClz, viewHolder, fromObject, enableStaticFieldsInject, null);
    }

    /**
     * 给ViewHolderClz这个类的对象引用的变量注入真实的view，可以在注入的时候设置onclick的监听器
     * （给Button类及其子类或者使用ClickTarget注解的属性设置，使用ExcludeClick注解的属性除外）
     *
     * @param viewHolderClz            ViewHolder类的Class对象
     * @param viewHolder               ViewHolder类的某个实例对象
     * @param fromObject               提供findViewById方法的对象
     * @param enableStaticFieldsInject 是否允许给静态属性注入值
     * @param listener                 设置给UI的点击监听器
     */
    public static void injectWithListener(Class<?> viewHolderClz, Object viewHolder, Object fromObject, boolean enableStaticFieldsInject, View.OnClickListener listener) {

        // The method is looked up on fromObject's runtime class, not on viewHolderClz, so the
        // holder and the view source can be different objects.
        Method method = findViewByIdMethod(fromObject.getClass());

        if (method == null) {
            Logger.debug(TAG, " \"fromObject\"没有 \"View findViewById(int id)\" 这个方法");
            // Without any findViewById in the hierarchy, nothing is injected and the caller gets
            // no exception.
            return;
        }
        injectFields(viewHolderClz, method, viewHolder, fromObject, enableStaticFieldsInject, listener);
    }

}
