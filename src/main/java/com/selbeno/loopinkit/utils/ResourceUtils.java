/*
 * Maps resource names to integer ids within the app's package. Most getters query the Resources
 * table by name and type, which yields 0 when nothing matches. The styleable getters instead read
 * values out of the generated R class by reflection.
 */
package com.selbeno.loopinkit.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtils {


    public static int getAnimId(Context context, String str) {
        return context.getResources().getIdentifier(str, "anim", context.getPackageName());
    }

    public static int getColorId(Context context, String str) {
        return context.getResources().getIdentifier(str, "color", context.getPackageName());
    }

    /**
     * Returns the resource id, not a dimension value.
     */
    public static int getDimen(Context context, String str) {
        return context.getResources().getIdentifier(str, "dimen", context.getPackageName());
    }

    public static int getDrawableId(Context context, String str) {
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
    }

    public static int getId(Context context, String str) {
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String str) {
        return context.getResources().getIdentifier(str, "layout", context.getPackageName());
    }

    /**
     * Looks up a field of the generated R class by reflection.
     */
    private static Object getResourceId(Context context, String resourceName,String resourceType) {
        Object object=null;

        LLogger.i(" getResourceId getPackageName: " + context.getPackageName());
        try {

            // Scans the public nested classes of R for one named after the type, then its public
            // fields for the name. It returns the first match's static value, or null when nothing
            // matches or reflection throws.
            Class<?> cls = Class.forName("com.selbeno.loopinkit.R");
            for (Class<?> childClass : cls.getClasses()) {
                if(childClass.getSimpleName().equals(resourceType)) {
                    for (Field field : childClass.getFields()) {
                        String fieldName = field.getName();
                        if(fieldName.equals(resourceName)) {
                            System.out.println(fieldName);
                            object=field.get(null);
                            return object;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    public static int getStringId(Context context, String str) {
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }

    public static int getStyleId(Context context, String str) {
        return context.getResources().getIdentifier(str, "style", context.getPackageName());
    }

    public static int getStyleable(Context context, String str) {
        // The result is unboxed, so a missing name throws a NullPointerException and an
        // array-valued styleable throws a ClassCastException.
        return (int)getResourceId(context,str,"styleable");
    }

    public static int[] getStyleableArray(Context context, String str) {
        // A missing name returns null here.
        return (int[])getResourceId(context,str,"styleable");
    }

    public static Object getStyleableId(Context context, String str) {
        // Styleables are not in the resource table, so they are read from R like the two above;
        // null when missing.
        return getResourceId(context,str,"styleable");
    }

}
