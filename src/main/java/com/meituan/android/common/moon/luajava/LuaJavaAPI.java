/*
 * Lets Lua scripts reach Java through reflection: each public entry point takes a numeric state
 * handle, passes it to c.a, and does its work inside a synchronized block on the returned
 * LuaState. Method and constructor calls read their arguments from stack positions 2 up to the
 * top. They pick the first candidate with the right name and parameter count whose every argument
 * passes compareTypes, searching the target's own class, then each superclass, then the methods of
 * java.lang.Class itself. Field reads and array reads push the value found. Field writes and array
 * element writes narrow Double values to the target primitive type. The int each entry point
 * returns tells the caller how many values were pushed or which lookup case matched.
 */
package com.meituan.android.common.moon.luajava;

import com.meituan.android.common.moon.d;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Holds only static members; the LuaState returned by c.a serves both for stack access and as the
 * lock, so calls on the same state never interleave.
 */
public final class LuaJavaAPI {

    public static boolean isDebug = true;

    /**
     * Private so the class is used only through its static methods.
     */
    private LuaJavaAPI() {
    }

    /**
     * Calls a method of a java object or class with the arguments on the Lua stack.
     *
     * @param obj        Object or class the method is called on.
     * @param methodName Name of the method.
     * @return Number of values pushed onto the Lua stack.
     * @throws LuaException
     */
    public static int objectIndex(int luaState, Object obj, String methodName) throws LuaException {

        LuaState L = c.a(luaState);

        // Helpers such as getObjInstance and createArray lock the same object again, which is
        // harmless because Java monitors are reentrant.
        synchronized (L) {

            Method calledMethod = null;
            Class objectClass;
            boolean typeCall = false;

            // Position 1 is never read as an argument, so there are top - 1 arguments at positions
            // 2..top; top must be at least 1 or the array size below is negative.
            int top = L.b();
            Object[] args = new Object[top - 1];

            // A Class target means a static call on that class; any other object means an instance
            // call on its runtime class.
            if (obj instanceof Class) {
                objectClass = (Class) obj;
            } else {
                objectClass = obj.getClass();
            }

            // getDeclaredMethods includes private and static methods but no inherited ones, in no
            // particular order, so among same-arity overloads the first that converts wins; for a
            // value taking the String branch of compareTypes, f(Object) and f(String) both succeed
            // and either may be chosen.
            Method[] methods = objectClass.getDeclaredMethods();

            //Normal Java Call (isTypeCall == false)
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    Class[] mPTypes = methods[i].getParameterTypes();

                    // Only exact arity is tried, with no varargs expansion, so a varargs method
                    // must get its array as one argument.
                    if (mPTypes.length == top - 1) {
                        boolean paramGood = true;
                        int n = 0;
                        for (int j = 0; j < mPTypes.length; j++) {
                            try {
                                // args is shared by all candidates; every accepted candidate fills
                                // all slots from 0, so leftovers from a rejected one are always
                                // overwritten. Any exception from compareTypes rejects only this
                                // candidate.
                                args[n++] = compareTypes(L, mPTypes[j], j + 2);
                            } catch (Exception e) {
                                d.a("LuaJavaAPI", "objectIndex normal compareTypes error");
                                e.printStackTrace();
                                paramGood = false;
                                break;
                            }
                        }
                        if (paramGood) {
                            calledMethod = methods[i];
                            d.a("LuaJavaAPI", "objectIndex normal method bingo");
                            break;
                        }
                    }
                }
            }

            //search in super class
            if (calledMethod == null) {

                Class supClazz = objectClass;

                // getSuperclass returns null past Object and never yields interfaces, so this walk
                // ends at Object and does not see methods declared only on an interface.
                while (calledMethod == null && (supClazz = supClazz.getSuperclass()) != null) {
                    methods = supClazz.getDeclaredMethods();
                    for (int i = 0; i < methods.length; i++) {
                        if (methods[i].getName().equals(methodName)) {
                            Class[] mPTypes = methods[i].getParameterTypes();

                            if (mPTypes.length == top - 1) {
                                boolean paramGood = true;
                                int n = 0;
                                for (int j = 0; j < mPTypes.length; j++) {
                                    try {
                                        args[n++] = compareTypes(L, mPTypes[j], j + 2);
                                    } catch (Exception e) {
                                        d.a("LuaJavaAPI", "objectIndex super compareTypes error");
                                        e.printStackTrace();
                                        paramGood = false;
                                        break;
                                    }
                                }
                                if (paramGood) {
                                    calledMethod = methods[i];
                                    d.a("LuaJavaAPI", "objectIndex super method bingo");
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            //Java Type call (isTypeCall == true)
            if (calledMethod == null) {

                // Last resort: methods of java.lang.Class itself, called on the Class object, so a
                // script can call getName or forName on a class target or on the class of an
                // object.
                methods = objectClass.getClass().getDeclaredMethods();

                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals(methodName)) {
                        Class[] mPTypes = methods[i].getParameterTypes();

                        if (mPTypes.length == top - 1) {
                            boolean paramGood = true;
                            int n = 0;
                            for (int j = 0; j < mPTypes.length; j++) {
                                try {
                                    args[n++] = compareTypes(L, mPTypes[j], j + 2);
                                } catch (Exception e) {
                                    d.a("LuaJavaAPI", "objectIndex type compareTypes error");
                                    e.printStackTrace();
                                    paramGood = false;
                                    break;
                                }
                            }
                            if (paramGood) {
                                calledMethod = methods[i];
                                d.a("LuaJavaAPI", "objectIndex type method bingo");
                                typeCall = true;
                                break;
                            }
                        }
                    }
                }
                if (calledMethod == null) {
                    // Reached only when no declared, inherited or Class method of this name and
                    // arity accepted every argument.
                    throw new LuaException("Invalid method call. No such method.");
                }
            }

            Object retVal;
            try {

                // Private, protected and package methods are made accessible before the call.
                if (!Modifier.isPublic(calledMethod.getModifiers())) {
                    calledMethod.setAccessible(true);
                }

                if (typeCall) {
                    // forName is static, so it gets a null receiver; every other Class method runs
                    // on objectClass.
                    if ("forName".equals(calledMethod.getName())) {
                        retVal = calledMethod.invoke(null, args);
                    } else {
                        retVal = calledMethod.invoke(objectClass, args);
                    }
                    d.a("LuaJavaAPI", "type method invoke success");

                } else {
                    // With a Class target only static methods can succeed; an instance method
                    // makes invoke throw, which becomes a LuaException below.
                    if (obj instanceof Class) {
                        retVal = calledMethod.invoke(null, args);
                    } else {
                        retVal = calledMethod.invoke(obj, args);
                    }
                    d.a("LuaJavaAPI", "non type method invoke success");
                }
            } catch (Exception e) {
                // Also wraps exceptions thrown inside the called method, which invoke delivers as
                // InvocationTargetException.
                throw new LuaException(e);
            }

            d.a("LuaJavaAPI", "ret::"+retVal);

            // invoke returns null for void methods as well, so void and null results both push
            // nothing and report 0 values.
            if (retVal == null) {
                return 0;
            }

            L.b(retVal);
            d.a("LuaJavaAPI", "ret in stack success");
            return 1; //One value was returned.
        }
    }


    /**
     * Compares a reflected return type name s1 with a signature code s2: primitives match their
     * JVM descriptor letter, anything else only by identical text, e.g. (long, J) and
     * (java.lang.String, java.lang.String) match but (java.lang.String, Ljava/lang/String;) does
     * not; void has no letter here, so it matches only the literal sign void.
     */
    private static boolean returnTypeLogic(String s1, String s2) {
        return ("int".equals(s1) && "I".equals(s2)) ||
                ("float".equals(s1) && "F".equals(s2)) ||
                ("double".equals(s1) && "D".equals(s2)) ||
                ("long".equals(s1) && "J".equals(s2)) ||
                ("short".equals(s1) && "S".equals(s2)) ||
                ("char".equals(s1) && "C".equals(s2)) ||
                ("byte".equals(s1) && "B".equals(s2)) ||
                ("boolean".equals(s1) && "Z".equals(s2)) ||
                (s1.equals(s2));
    }


    /**
     * Calling a method from a java object.
     *
     * @return Object with the return of the called method.
     * @throws LuaException
     */
    public static int methodCall(int luaState, Object obj, String methodName, String sign) throws LuaException {
        // Same search order, invocation and return handling as objectIndex, except each candidate
        // must also pass returnTypeLogic against sign before its arguments are converted.
        LuaState L = c.a(luaState);

        synchronized (L) {

            Method calledMethod = null;
            Class objectClass;
            boolean typeCall = false;

            int top = L.b();
            Object[] args = new Object[top - 1];

            if (obj instanceof Class) {
                objectClass = (Class) obj;
            } else {
                objectClass = obj.getClass();
            }

            Method[] methods = objectClass.getDeclaredMethods();

            //Normal Java Call (isTypeCall == false)
            for (int i = 0; i < methods.length; i++) {
                // The return type test runs first, so a same-named method with a different return
                // type is skipped without touching the stack.
                if (methods[i].getName().equals(methodName) && returnTypeLogic(methods[i].getReturnType().getName(), sign)) {
                    Class[] mPTypes = methods[i].getParameterTypes();

                    if (mPTypes.length == top - 1) {
                        boolean paramGood = true;
                        int n = 0;
                        for (int j = 0; j < mPTypes.length; j++) {
                            try {
                                args[n++] = compareTypes(L, mPTypes[j], j + 2);
                            } catch (Exception e) {
                                d.a("LuaJavaAPI", "methodCall normal compareTypes error");
                                e.printStackTrace();
                                paramGood = false;
                                break;
                            }
                        }
                        if (paramGood) {
                            calledMethod = methods[i];
                            d.a("LuaJavaAPI", "methodCall normal method bingo");
                            break;
                        }
                    }
                }
            }

            //search in super class
            if (calledMethod == null) {

                Class supClazz = objectClass;

                while (calledMethod == null && (supClazz = supClazz.getSuperclass()) != null) {
                    methods = supClazz.getDeclaredMethods();
                    for (int i = 0; i < methods.length; i++) {
                        if (methods[i].getName().equals(methodName) && returnTypeLogic(methods[i].getReturnType().getName(), sign)) {
                            Class[] mPTypes = methods[i].getParameterTypes();

                            if (mPTypes.length == top - 1) {
                                boolean paramGood = true;
                                int n = 0;
                                for (int j = 0; j < mPTypes.length; j++) {
                                    try {
                                        args[n++] = compareTypes(L, mPTypes[j], j + 2);
                                    } catch (Exception e) {
                                        d.a("LuaJavaAPI", "methodCall super compareTypes error");
                                        e.printStackTrace();
                                        paramGood = false;
                                        break;
                                    }
                                }
                                if (paramGood) {
                                    calledMethod = methods[i];
                                    d.a("LuaJavaAPI", "methodCall super method bingo");
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            //Java Type call (isTypeCall == true)
            if (calledMethod == null) {

                // As in objectIndex, this last stage uses java.lang.Class methods, here also
                // filtered by sign.
                methods = objectClass.getClass().getDeclaredMethods();

                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals(methodName) && returnTypeLogic(methods[i].getReturnType().getName(), sign)) {
                        Class[] mPTypes = methods[i].getParameterTypes();

                        if (mPTypes.length == top - 1) {
                            boolean paramGood = true;
                            int n = 0;
                            for (int j = 0; j < mPTypes.length; j++) {
                                try {
                                    args[n++] = compareTypes(L, mPTypes[j], j + 2);
                                } catch (Exception e) {
                                    d.a("LuaJavaAPI", "methodCall type compareTypes error");
                                    e.printStackTrace();
                                    paramGood = false;
                                    break;
                                }
                            }
                            if (paramGood) {
                                calledMethod = methods[i];
                                d.a("LuaJavaAPI", "methodCall type method bingo");
                                typeCall = true;
                                break;
                            }
                        }
                    }
                }
                if (calledMethod == null) {
                    throw new LuaException("Invalid method call. No such method.");
                }
            }

            Object retVal;
            try {

                if (!Modifier.isPublic(calledMethod.getModifiers())) {
                    calledMethod.setAccessible(true);
                }

                if (typeCall) {
                    if ("forName".equals(calledMethod.getName())) {
                        retVal = calledMethod.invoke(null, args);
                    } else {
                        retVal = calledMethod.invoke(objectClass, args);
                    }

                    d.a("LuaJavaAPI", "methodCall type method invoke success");

                } else {
                    if (obj instanceof Class) {
                        retVal = calledMethod.invoke(null, args);
                    } else {
                        retVal = calledMethod.invoke(obj, args);
                    }
                    d.a("LuaJavaAPI", "methodCall non type method invoke success");

                }
            } catch (Exception e) {
                throw new LuaException(e);
            }

            d.a("LuaJavaAPI", "methodCall ret::"+retVal);

            if (retVal == null) {
                return 0;
            }

            L.b(retVal);
            d.a("LuaJavaAPI", "methodCall ret in stack success");

            return 1; //One value was returned.
        }
    }

    /**
     * Getting a field from a java class.
     *
     * @param luaState
     * @param clazz
     * @param fieldName
     * @return
     * @throws LuaException
     */
    public static int classIndex(int luaState, Class clazz, String fieldName)
            throws LuaException {

        // Returns 1 after pushing a static field value, 2 when only a method of that name exists
        // on clazz or on java.lang.Class, and 0 when nothing matched.
        Object retObj = null;
        Field f = null;
        LuaState L = c.a(luaState);

        synchronized (L) {

            try {
                // getDeclaredField sees only fields declared on clazz itself, not inherited ones;
                // a miss leaves f null.
                f = clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            //case field
            if (f != null) {
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                try {
                    // get(null) works only for static fields; an instance field throws
                    // NullPointerException, which is caught so the lookup continues to the method
                    // search.
                    retObj = f.get(null);
                    d.a("LuaJavaAPI", "classIndex object::" + retObj);
                    L.b(retObj);
                    d.a("LuaJavaAPI", "classIndex success");
                    return 1;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else if (clazz.isArray()) {

                //case array
                Integer index = null;
                try {
                    // The name must parse as a decimal integer such as "3"; otherwise the whole
                    // call fails with a LuaException instead of falling through.
                    index = Integer.valueOf(fieldName);
                } catch (NumberFormatException e) {
                    throw new LuaException(e);
                }

                try {
                    retObj = Array.get(clazz, index.intValue());
                    d.a("LuaJavaAPI", "classIndex array::" + retObj);
                    L.b(retObj);
                    d.a("LuaJavaAPI", "classIndex success");
                    return 1;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            //Search Method
            Method[] methods = clazz.getDeclaredMethods();
            // A name match returns 2 without pushing anything; parameter lists are not checked
            // here.
            for (int i = 0; i < methods.length; i++) {
                String methodName = methods[i].getName();
                if (methodName.equals(fieldName)) {
                    d.a("LuaJavaAPI", "classIndex class method bingo " + methodName);
                    return 2;
                }
            }

            //Search Class
            Method[] mo = clazz.getClass().getDeclaredMethods();
            // Same test against java.lang.Class's own methods, so a name like getName also gives 2
            // on any class.
            for (int i = 0; i < mo.length; i++) {
                String methodName = mo[i].getName();
                if (methodName.equals(fieldName)) {
                    d.a("LuaJavaAPI", "classIndex class's class method bingo " + methodName);
                    return 2;
                }
            }

            d.a("LuaJavaAPI", "someting wrong");
            // Neither a readable static field nor a method name matched.
            return 0;
        }
    }

    public static int classNewIndex(int luaState, Class clazz, String fieldName,
                                    String value) throws LuaException {
        return classNewIndex(luaState, clazz, fieldName, (Object) value);
    }

    /**
     * Only 1 becomes true; any other value, such as 0 or 2, becomes false.
     */
    public static int classNewIndex(int luaState, Class clazz, String fieldName,
                                    int value) throws LuaException {
        return classNewIndex(luaState, clazz, fieldName,
                ((value == 1) ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Boxes to Double, the form changeField needs for numeric primitive targets.
     */
    public static int classNewIndex(int luaState, Class clazz, String fieldName,
                                    double value) throws LuaException {
        return classNewIndex(luaState, clazz, fieldName, Double.valueOf(value));
    }


    public static int classNewIndex(int luaState, Class clazz, String fieldName, Object obj) throws LuaException {
        LuaState L = c.a(luaState);
        synchronized (L) {
            // Passing clazz as the target puts changeField on its static field path; any nonzero
            // result is reported as 1.
            return (changeField(luaState, clazz, fieldName, obj) != 0) ? 1 : 0;
        }
    }


    /**
     * Creates a java Object. This Object works only in LuaState.
     *
     * @param className Class name with package included.
     * @return Object created.
     * @throws LuaException
     */
    public static int javaNewInstance(int luaState, String className) throws LuaException {
        Object retObj;
        Class objectClass;
        LuaState L = c.a(luaState);

        synchronized (L) {
            try {
                // className must be fully qualified, e.g. java.util.ArrayList; forName also
                // initializes the class if it was not already.
                objectClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new LuaException(e);
            }
            // Constructor arguments come from positions 2..top, matched as for method calls.
            retObj = getObjInstance(L, objectClass);
            d.a("LuaJavaAPI", "javaNewInstance::" + retObj);

            L.a(retObj);
            d.a("LuaJavaAPI", "push java object success");
        }
        return 1;
    }


    /**
     * Same as javaNewInstance with an already resolved Class, so there is no forName step or
     * ClassNotFoundException path.
     */
    public static int javaNew(int luaState, Class clazz)
            throws LuaException {
        LuaState L = c.a(luaState);
        synchronized (L) {
            L.a(getObjInstance(L, clazz));
        }

        return 1;
    }

    /**
     * Calls the public static method funName(LuaState) on className with the current state and
     * uses its Integer result as the count; a null or non-Integer result gives 0.
     */
    public static int javaLoadLib(int luaState, String className, String funName)
            throws LuaException {
        LuaState L = c.a(luaState);
        synchronized (L) {
            Object retObj = null;
            Class objectClass;

            try {
                objectClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new LuaException(e);
            }

            try {
                // getMethod finds only public methods, inherited ones included, with exactly one
                // LuaState parameter; the null receiver makes an instance method fail.
                retObj = objectClass.getMethod(funName, new Class[]{LuaState.class})
                        .invoke(null, new Object[]{L});

                if ((retObj == null) || !(retObj instanceof Integer)) {
                    return 0;
                }
                return ((Integer) retObj).intValue();
            } catch (Exception e) {
                // Any failure, including an exception thrown by the library function itself, is
                // reported with only its message text.
                throw new LuaException(
                        "Error on calling method. Library could not be loaded. " + e.getMessage());
            }
        }
    }

    /**
     * Getting the Java Object instance.
     *
     * @param L
     * @param clazz
     * @return
     * @throws LuaException
     */
    private static Object getObjInstance(LuaState L, Class clazz) throws LuaException {
        synchronized (L) {
            int top = L.b();
            int n = 0;

            // getDeclaredConstructors includes private constructors, in no particular order; the
            // first whose arity matches and whose arguments all convert is used.
            Constructor[] cs = clazz.getDeclaredConstructors();
            Object retObj = null;
            Constructor calledConstructor = null;
            // Passes the whole stack to d.a before matching, one pass over every slot on each
            // construction.
            stackDump(L);

            Object[] args = new Object[top - 1];
            //Search for the correct Constructor
            for (int i = 0; i < cs.length; i++) {
                Class[] mPTypes = cs[i].getParameterTypes();

                if (mPTypes.length == top - 1) {
                    boolean paramGood = true;
                    // n is reset per candidate so each attempt refills args from slot 0,
                    // overwriting what a rejected constructor left.
                    n = 0;
                    for (int j = 0; j < mPTypes.length; j++) {
                        try {
                            args[n++] = compareTypes(L, mPTypes[j], j + 2);
                        } catch (Exception e) {
                            // A failed conversion here just moves on to the next constructor, with
                            // no diagnostic.
                            paramGood = false;
                            break;
                        }
                    }
                    if (paramGood) {
                        calledConstructor = cs[i];
                        break;
                    }
                }
            }

            if (calledConstructor == null) {
                throw new LuaException("Invalid method call. No such method.");
            } else {
                try {
                    if (!calledConstructor.isAccessible()) {
                        calledConstructor.setAccessible(true);
                    }
                    // An exception thrown inside the constructor arrives as
                    // InvocationTargetException and is wrapped like any other failure.
                    retObj = calledConstructor.newInstance(args);
                    d.a("LuaJavaAPI", "getObjInstance success " + retObj);
                } catch (Exception e) {
                    throw new LuaException(e);
                }
            }
            if (retObj == null) {
                throw new LuaException("Couldn't instantiate java Object");
            }
            return retObj;
        }
    }

    /**
     * The String is stored unchanged, so it suits only reference fields; on an int field the
     * Double cast below fails and the call returns 0.
     */
    public static int changeField(int luaState, Object obj, String fieldName, String value) throws LuaException {
        return changeField(luaState, obj, fieldName, (Object) value);
    }

    public static int changeField(int luaState, Object obj, String fieldName, int value) throws LuaException {
        // Only 1 maps to true; a Boolean then fits a boolean field, while on an int field the
        // Double cast fails and 0 is returned.
        return changeField(luaState, obj, fieldName, (value == 1) ? Boolean.TRUE : Boolean.FALSE);
    }

    public static int changeField(int luaState, Object obj, String fieldName, double value) throws LuaException {
        return changeField(luaState, obj, fieldName, Double.valueOf(value));
    }

    /**
     * Sets a field of obj or, for an array, one element; returns 1 on success and 0 on any
     * conversion or reflection failure, and throws only when a non-array target declares no such
     * field.
     */
    public static int changeField(int luaState, Object obj, String fieldName, Object value) throws LuaException {
        LuaState L = c.a(luaState);
        Class objectClass;

        d.a("LuaJavaAPI", "changeField obj::" + obj);
        d.a("LuaJavaAPI", "changeField fieldName::" + fieldName);
        d.a("LuaJavaAPI", "changeField value::" + value);

        synchronized (L) {
            if (obj instanceof Class) {
                objectClass = (Class) obj;
            } else {
                objectClass = obj.getClass();
            }

            Field field;
            try {
                field = objectClass.getDeclaredField(fieldName);
                d.a("LuaJavaAPI", "changeField field success ");

            } catch (Exception e) {
                // A missing field is an error unless obj is an array, in which case fieldName is
                // read as an element index; a Class target is never an array here.
                if (!obj.getClass().isArray()) {
                    throw new LuaException("Invalid field call. No such field.");
                }

                Class elementType = obj.getClass().getComponentType();
                Integer index = null;
                try {
                    // The index is used as given with no 1-based shift, so "0" writes the first
                    // element; a non-numeric name returns 0 rather than throwing.
                    index = Integer.valueOf(fieldName);
                } catch (NumberFormatException ie) {
                    return 0;
                }
                try {
                    String tname = elementType.getName();
                    // Numeric values must be Double and narrow by Java casts, e.g. 3.9 into an
                    // int[] becomes 3 and 300.0 into a byte[] becomes 44; double, boolean and
                    // reference element types take the plain set.
                    if ("int".equals(tname)) {
                        Integer intVal = Integer.valueOf(((Double) value).intValue());
                        Array.set(obj, index.intValue(), intVal);
                    } else if ("byte".equals(tname)) {
                        Byte byteVal = Byte.valueOf(((Double) value).byteValue());
                        Array.set(obj, index.intValue(), byteVal);
                    } else if ("char".equals(tname)) {
                        Character charVal = Character.valueOf((char) ((Double) value).intValue());
                        Array.set(obj, index.intValue(), charVal);
                    } else if ("short".equals(tname)) {
                        Short shortVal = Short.valueOf(((Double) value).shortValue());
                        Array.set(obj, index.intValue(), shortVal);
                    } else if ("float".equals(tname)) {
                        Float floatVal = Float.valueOf(((Double) value).floatValue());
                        Array.set(obj, index.intValue(), floatVal);
                    } else if ("long".equals(tname)) {
                        Long longVal = Long.valueOf(((Double) value).longValue());
                        Array.set(obj, index.intValue(), longVal);
                    } else {
                        Array.set(obj, index.intValue(), value);
                    }
                } catch (Throwable t) {
                    return 0;
                }

                d.a("LuaJavaAPI", "changeField array success ");
                return 1;
            }

            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                //Static Field
                if (obj instanceof Class) {

                    // Reference-typed fields take the value unchanged; primitive fields convert
                    // from Double by type name as in the array branch, and double and boolean
                    // fields use the plain set.
                    if (!field.getType().isPrimitive()) {
                        field.set(null, value);
                    } else {
                        String tname = field.getType().getName();
                        if ("int".equals(tname)) {
                            field.set(null, Integer.valueOf(((Double) value).intValue()));
                        } else if ("byte".equals(tname)) {
                            field.set(null, Byte.valueOf(((Double) value).byteValue()));
                        } else if ("char".equals(tname)) {
                            field.set(null, Character.valueOf((char) ((Double) value).intValue()));
                        } else if ("short".equals(tname)) {
                            field.set(null, Short.valueOf(((Double) value).shortValue()));
                        } else if ("float".equals(tname)) {
                            field.set(null, Float.valueOf(((Double) value).floatValue()));
                        } else if ("long".equals(tname)) {
                            field.set(null, Long.valueOf(((Double) value).longValue()));
                        } else {
                            field.set(null, value);
                        }
                    }
                    d.a("LuaJavaAPI", "changeField class success ");

                } else {

                    // Mirrors the static path above but writes into obj.
                    if (!field.getType().isPrimitive()) {
                        field.set(obj, value);
                    } else {
                        String tname = field.getType().getName();
                        if ("int".equals(tname)) {
                            field.set(obj, Integer.valueOf(((Double) value).intValue()));
                        } else if ("byte".equals(tname)) {
                            field.set(obj, Byte.valueOf(((Double) value).byteValue()));
                        } else if ("char".equals(tname)) {
                            field.set(obj, Character.valueOf((char) ((Double) value).intValue()));
                        } else if ("short".equals(tname)) {
                            field.set(obj, Short.valueOf(((Double) value).shortValue()));
                        } else if ("float".equals(tname)) {
                            field.set(obj, Float.valueOf(((Double) value).floatValue()));
                        } else if ("long".equals(tname)) {
                            field.set(obj, Long.valueOf(((Double) value).longValue()));
                        } else {
                            field.set(obj, value);
                        }
                    }

                    d.a("LuaJavaAPI", "changeField object success ");
                }
            } catch (Exception e) {
                // Any reflection or cast failure here returns 0 instead of propagating.
                return 0;
            }
            return 1;
        }
    }

    /**
     * Creates a proxy Object from the Lua table at stack index 2.
     *
     * @param luaState
     * @param interfaceName
     * @return
     * @throws LuaException
     */
    public static int createProxyObject(int luaState, String interfaceName) throws LuaException {
        LuaState L = c.a(luaState);
        synchronized (L) {
            try {
                // Only a table at position 2 is accepted; this LuaException is itself caught below
                // and wrapped in another.
                if (!L.i(2)) {
                    throw new LuaException("Parameter is not a table. Can't create proxy.");
                }
                L.a(L.A(2).b(interfaceName));
                return 1;
            } catch (Exception e) {
                throw new LuaException(e);
            }
        }
    }

    /**
     * Check if a field of a Java Object exists.
     *
     * @param luaState
     * @param obj
     * @param fieldName
     * @return
     * @throws LuaException
     */
    public static int checkField(int luaState, Object obj, String fieldName)
            throws LuaException {
        // Returns 1 after pushing a field value or array element, 0 when neither exists or the
        // read fails; throws only on a non-numeric array index.
        LuaState L = c.a(luaState);
        synchronized (L) {
            Class objectClass = null;

            if (obj instanceof Class) {
                objectClass = (Class) obj;
            } else {
                objectClass = obj.getClass();
            }

            Field f = null;
            try {
                // Only fields declared on the class itself are found; a miss leaves f null.
                f = objectClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            if (f != null) {
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object retObj;
                try {
                    // For a static field the receiver is ignored, so Class targets work too; an
                    // instance field read against a Class target throws IllegalArgumentException
                    // and returns 0.
                    retObj = f.get(obj);
                    d.a("LuaJavaAPI", "checkField object::" + retObj);
                    L.b(retObj);
                    d.a("LuaJavaAPI", "checkField success");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return 0;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return 0;
                }
            } else if (objectClass.isArray()) {
                Object retObj;

                Integer index = null;
                try {
                    index = Integer.valueOf(fieldName);
                } catch (NumberFormatException e) {
                    throw new LuaException(e);
                }
                try {
                    // The index is 0-based as given; out-of-range indices return 0 rather than
                    // throwing.
                    retObj = Array.get(obj, index.intValue());
                    d.a("LuaJavaAPI", "checkField array::" + retObj);
                    L.b(retObj);
                    d.a("LuaJavaAPI", "checkField success");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return 0;
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Converts the Lua value at stack position i into an argument for parameter type mPTypes,
     * throwing LuaException when it cannot be used. Branches are tested in order and only the
     * first match applies. The method and constructor searches treat the exception as a rejected
     * candidate.
     */
    private static Object compareTypes(LuaState L, Class mPTypes, int i) throws LuaException {
        Object javaObj = null;
        boolean paramGood = true;
        // This branch yields a Boolean, accepted by a boolean parameter or by any reference type
        // Boolean can be assigned to, such as Object.
        if (L.j(i)) {
            if (mPTypes.isPrimitive()) {
                if ((mPTypes == Boolean.TYPE)) {
                    paramGood = true;

                } else {
                    paramGood = false;
                }
            } else if (!mPTypes.isAssignableFrom(Boolean.class)) {
                paramGood = false;
            } else {
                paramGood = true;
            }
            javaObj = new Boolean(L.p(i));

        } else if (L.l(i) == LuaState.h.intValue()) {

            // This branch yields a String, so only String and its supertypes, such as CharSequence
            // or Object, accept it.
            if (!mPTypes.isAssignableFrom(String.class)) {
                paramGood = false;
            } else {
                javaObj = L.q(i);
            }
        } else if (L.g(i)) {

            // This branch and the next both yield L.A(i) and accept only parameters that b can be
            // assigned to.
            if (!mPTypes.isAssignableFrom(b.class)) {
                paramGood = false;
            } else {
                javaObj = L.A(i);
            }

        } else if (L.i(i)) {//Is Table??

            if (!mPTypes.isAssignableFrom(b.class)) {
                paramGood = false;
            } else {
                javaObj = L.A(i);
            }
        } else if (L.l(i) == LuaState.g.intValue()) {
            // Reads a double via L.n(i); a char parameter takes its integer part as a code unit,
            // e.g. 65.9 becomes 'A', and returns at once. Every other type goes through
            // LuaState.a, whose null result rejects the candidate.
            Double valueToAdjust = new Double(L.n(i));

            if (mPTypes == char.class) {
                javaObj = (char) valueToAdjust.intValue();
                return javaObj;
            }
            javaObj = LuaState.a(valueToAdjust, mPTypes);
            paramGood = javaObj != null;


        } else if (L.h(i)) {
            if (L.x(i)) {
                javaObj = L.w(i);
                // A Java object from L.w(i) passes unchanged when mPTypes accepts its class;
                // otherwise only the primitive cases below can accept it.
                if (!mPTypes.isAssignableFrom(javaObj.getClass())) {
                    if (mPTypes.isPrimitive()) {
                        // A primitive parameter takes its own wrapper unchanged, since invoke
                        // unboxes it; byte and short also take an Integer narrowed by Java casts,
                        // e.g. 300 becomes byte 44 and 70000 becomes short 4464.
                        if ("int".equals(mPTypes.getName()) && "java.lang.Integer".equals(javaObj.getClass().getName())) {
                            javaObj = javaObj;
                        } else if ("boolean".equals(mPTypes.getName()) && "java.lang.Boolean".equals(javaObj.getClass().getName())) {
                            javaObj = javaObj;
                        } else if ("char".equals(mPTypes.getName()) && "java.lang.Character".equals(javaObj.getClass().getName())) {
                            javaObj = javaObj;
                        } else if ("float".equals(mPTypes.getName()) && "java.lang.Float".equals(javaObj.getClass().getName())) {
                            javaObj = javaObj;
                        } else if ("double".equals(mPTypes.getName()) && "java.lang.Double".equals(javaObj.getClass().getName())) {
                            javaObj = javaObj;
                        } else if ("long".equals(mPTypes.getName()) && "java.lang.Long".equals(javaObj.getClass().getName())) {
                            javaObj = javaObj;
                        } else if ("byte".equals(mPTypes.getName()) && "java.lang.Integer".equals(javaObj.getClass().getName())) {
                            javaObj = Integer.valueOf(Integer.class.cast(javaObj).intValue()).byteValue();
                        } else if ("short".equals(mPTypes.getName()) && "java.lang.Integer".equals(javaObj.getClass().getName())) {
                            javaObj = ((Integer) javaObj).shortValue();
                        } else {
                            paramGood = false;
                            javaObj = null;
                        }
                    } else if (mPTypes.isArray()) {
                        paramGood = mPTypes.getName().equals(javaObj.getClass().getName());
                        javaObj = null;
                    } else {
                        paramGood = false;
                        javaObj = null;
                    }
                }
            } else if (!mPTypes.isAssignableFrom(b.class)) {
                // When L.x(i) fails, the value is handed over as L.A(i), again only to a parameter
                // that accepts b.
                paramGood = false;
            } else {
                javaObj = L.A(i);
            }
        } else if (!L.k(i)) {
            throw new LuaException("Invalid Parameters.");
        }

        if (!paramGood) {
            throw new LuaException("Invalid Parameter.");
        }

        return javaObj;
    }

    /**
     * Creates an java Array object.
     *
     * @param luaState
     * @param objectClassName
     * @return
     * @throws LuaException
     */
    public static int newArray(int luaState, String objectClassName, int size)
            throws LuaException {
        LuaState L = c.a(luaState);
        synchronized (L) {
            // Builds a Java array of size elements from the Lua table at position 2, pushes it and
            // reports 1 value.
            return createArray(L, javaBindClass(objectClassName), size);
        }
    }

    /**
     * Bind java Class.
     *
     * @param objectClassName
     * @return
     * @throws LuaException
     */
    private static Class javaBindClass(String objectClassName) throws LuaException {
        Class objectClass;
        try {
            // forName does not resolve primitive names, so "int" or "double" fail here and are
            // mapped by hand; any other name that fails to load is reported as not found.
            objectClass = Class.forName(objectClassName);
        } catch (Exception e) {


            if (objectClassName.equals("boolean"))
                objectClass = boolean.class;
            else if (objectClassName.equals("byte"))
                objectClass = byte.class;
            else if (objectClassName.equals("char"))
                objectClass = char.class;
            else if (objectClassName.equals("short"))
                objectClass = short.class;
            else if (objectClassName.equals("int"))
                objectClass = int.class;
            else if (objectClassName.equals("long"))
                objectClass = long.class;
            else if (objectClassName.equals("float"))
                objectClass = float.class;
            else if (objectClassName.equals("double"))
                objectClass = double.class;
            else {
                throw new LuaException("Class not found: " + objectClassName);
            }
        }
        return objectClass;
    }

    private static void stackDump(LuaState L) {
        // Walks from the top slot down to 1, passing each slot to d.a; type codes 4, 1 and 3 are
        // read with their own accessor, and any other code goes to L.m instead of the slot.
        int items = L.b();

        d.a("MOON"," ----------------  Stack Dump ----------------");

        for (; items > 0; items--) {
            int t = L.l(items);
            switch (t) {
                case 4:
                    d.a("MOON","index::"+items+","+ L.q(items));
                    break;
                case 1:
                    d.a("MOON","index::"+items+","+ (L.p(items) ? "true" : "false"));
                    break;
                case 3:
                    d.a("MOON","index::"+items+","+ L.n(items));
                    break;
                default:
                    d.a("MOON","index::"+items+","+ L.m(t));
            }
        }

        d.a("MOON","--------------- Stack Dump Finished ---------------");
    }

    private static int createArray(LuaState L, Class<?> type, int size) throws LuaException {
        synchronized (L) {
            Object javaObj = null;
            stackDump(L);
            // The source table is always taken from stack position 2.
            javaObj = createArray(L, type, 2, size);
            L.a(javaObj);
            return 1;
        }
    }

    /**
     * Fills a new array from Lua keys 1..size of the table at idx into Java slots 0..size-1, e.g.
     * size 3 reads keys 1, 2, 3 into indices 0, 1, 2; size 0 gives an empty array, and a negative
     * size makes newInstance throw, which is wrapped.
     */
    private static Object createArray(LuaState L, Class<?> type, int idx, int size) throws LuaException {
        synchronized (L) {
            try {
                Object array = Array.newInstance(type, size);
                if (type == String.class) {
                    for (int i = 1; i <= size; i++) {
                        // Each iteration pushes key i as a double, calls L.s(idx), reads slot -1
                        // and calls L.v(1); every type branch repeats these four steps.
                        L.a((double) i);
                        L.s(idx);
                        String val = L.q(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Double.TYPE) {
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        Double val = (double) L.n(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Float.TYPE) {
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        Float val = (float) L.n(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Long.TYPE) {
                    // Integral element types read via L.o(-1) and narrow with Java casts, e.g. 200
                    // becomes -56 in a byte[].
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        long val = (long) L.o(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Integer.TYPE) {
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        int val = (int) L.o(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Short.TYPE) {
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        short val = (short) L.o(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Character.TYPE) {
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        char val = (char) L.o(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else if (type == Byte.TYPE) {
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        byte val = (byte) L.o(-1);
                        Array.set(array, i - 1, val);
                        L.v(1);
                    }
                    return array;
                } else {
                    // Any other element type, including boolean and the wrapper classes, converts
                    // through compareTypes at slot -1; one rejected value aborts the whole array.
                    for (int i = 1; i <= size; i++) {
                        L.a((double) i);
                        L.s(idx);
                        Object obj = compareTypes(L, type, -1);
                        Array.set(array, i - 1, obj);
                        L.v(1);
                    }
                    return array;
                }
            } catch (Exception e) {
                // Every failure, including a LuaException from compareTypes, is wrapped in a new
                // LuaException.
                throw new LuaException(e);
            }
        }
    }
}
