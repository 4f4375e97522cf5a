package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class defining routines for updating fields
 * in an entity object by field specifier.
 */
public final class FieldPathAccessor {

    /**
     * Given a name (case insensitive) find the accessors for that field
     * in the class.  Assumes the accessor names use the field name with
     * its first character in upper case (e.g. cookieName would be CookieName).
     * @param out A printable output stream
     * @param base The object for which to get accessor functions
     * @param name Name of the field
     * @param valueClazz The class type for the value
     * @return The isSet, getter, unsetter and setter methods for the field
     * @throws NoSuchMethodException If it can't find the indicated function
     */
    private static AccessorMethods findAccessors(PrintStream out, com.evernote.d.b_2 base, String name,
                                                 Class valueClazz) throws NoSuchMethodException {

        // Looks up four public methods that share the suffix built below. The first one missing is
        // reported and its exception rethrown, so either all four are returned or none.
        AccessorMethods methods = new AccessorMethods();
        String methodName = null;

        // get the class for the base object
        Class clazz = base.getClass();

        // NOTE: we need the case to match, so name the field and type exactly
        String methodSuffix = name.substring(0, 1).toUpperCase() + name.substring(1);

        // get the isSet method (which has no arguments)
        try {
            // Example: field "cookieName" gives isSetCookieName, getCookieName (isCookieName for
            // boolean), unsetCookieName and setCookieName(value). Only the first character is
            // uppercased, so name must carry the exact case of the rest. An empty name throws
            // before any lookup.
            methodName = "isSet" + methodSuffix;
            methods.isSetter = clazz.getMethod(methodName);

        }
        catch (NoSuchMethodException e) {
            out.printf("No isSet function found(%s) for field(%s)\n", methodName, name);
            throw e;
        }
        catch (Exception e) {
            out.printf("%s determining isSet method for field(%s): %s\n", e.getClass().getName(), name, e.getMessage());
            throw e;
        }

        // get the getter method (depends on field type)
        try {
            // Only primitive boolean uses the "is" prefix. A Boolean wrapper class still uses
            // "get".
            if (boolean.class.isAssignableFrom(valueClazz)) {
                methodName = "is" + methodSuffix;
            } else {
                methodName = "get" + methodSuffix;
            }
            methods.getter = clazz.getMethod(methodName);
        }
        catch (NoSuchMethodException e) {
            out.printf("No getter function found(%s) for field(%s)\n", methodName, name);
            throw e;
        }
        catch (Exception e) {
            out.printf("%s determining getter method for field(%s): %s\n", e.getClass().getName(), name, e.getMessage());
            throw e;
        }

        // get the unsetter method
        try {
            methodName = "unset" + methodSuffix;
            methods.unsetter = clazz.getMethod(methodName);
        }
        catch (NoSuchMethodException e) {
            out.printf("No unsetter function found(%s) for field(%s)\n", methodName, name);
            throw e;
        }
        catch (Exception e) {
            out.printf("%s determining unsetter method for field(%s): %s\n", e.getClass().getName(), name, e.getMessage());
            throw e;
        }

        // get the value setting method
        try {
            methodName = "set" + methodSuffix;
            // The setter's parameter must be exactly valueClazz, because getMethod does not match
            // a primitive parameter against its wrapper class.
            methods.setter = clazz.getMethod(methodName, valueClazz);
        }
        catch (NoSuchMethodException e) {
            out.printf("No setter function found(%s) for field(%s)\n", methodName, name);
            throw e;
        }
        catch (Exception e) {
            out.printf("%s determining setter method for field(%s): %s\n", e.getClass().getName(), name, e.getMessage());
            throw e;
        }

        return methods;
    }


    /**
     * Build a list of the fields in the object identified
     * by obj.  Case insensitive (all folded to lower case)
     * @param out A printable output stream
     * @param obj The object whose fields we're looking for
     * @return A map whose keys are the lower case version of fields and values
     *      are the meta data objects for those fields
     * @throws IllegalAccessException if some issue accessing the meta data
     * @throws NoSuchFieldException if the class has no metaDataMap field
     */
    private static Map buildFieldMetaData(PrintStream out, com.evernote.d.b_2 obj)
            throws IllegalAccessException, NoSuchFieldException {

        // Keys are lower-cased so lookups ignore case. Each value keeps the original-case name
        // that is later used to find accessors.
        Class clazz = obj.getClass();
        Map metaData = new HashMap();

        try {
            // get the meta-data
            java.lang.reflect.Field fd = clazz.getField("metaDataMap");
            // metaDataMap must be a public static field, since it is read with a null instance.
            Map fields = (Map)fd.get(null);
            for (com.evernote.d.a.b_2 dataObj : (Collection<com.evernote.d.a.b_2>)fields.values()) {
                metaData.put(dataObj.a.toLowerCase(), dataObj);
            }

            // see if there are any fields not in the meta-data
            // (like negation flags)
            Method[] methods = obj.getClass().getMethods();
            // Adds entries for "is" getters and for int or long "get" getters that metaDataMap
            // lacks. Entries already present are never replaced.
            for (int i = 0; i < methods.length; i++) {
                String methodName = methods[i].getName();
                // isSet methods are skipped because their field is found through its getter. The
                // bare name "isSet" is not longer than five characters, so it falls to the next
                // branch as field "set".
                if (methodName.startsWith("isSet") && (methodName.length() > 5)) {
                    continue;
                } else if (methodName.startsWith("is") && (methodName.length() > 2)) {
                    // Example: isDeleted gives the field name "deleted".
                    String name = methodName.substring(2, 3).toLowerCase() + methodName.substring(3);
                    if (!metaData.containsKey(name.toLowerCase())) {
                        // Type 2 matches the BOOL case in applyFieldSpec.
                        com.evernote.d.a.c typeInfo = new com.evernote.d.a.c((byte) 2);
                        com.evernote.d.a.b_2 entry = new com.evernote.d.a.b_2(name, (byte) 0, typeInfo);
                        metaData.put(name.toLowerCase(), entry);
                    }
                } else if (methodName.startsWith("get") && (methodName.length() > 3)) {
                    String name = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
                    if (!metaData.containsKey(name.toLowerCase())) {
                        Class returnType = methods[i].getReturnType();
                        byte typeNum;
                        // 8 and 10 match the INT and LONG cases in applyFieldSpec. Getters with
                        // any other return type, such as getClass, are skipped.
                        if (Integer.TYPE.isAssignableFrom(returnType)) {
                            typeNum = 8;
                        } else if (Long.TYPE.isAssignableFrom(returnType)) {
                            typeNum = 10;
                        } else {
                            continue;
                        }
                        com.evernote.d.a.c typeInfo = new com.evernote.d.a.c(typeNum);
                        com.evernote.d.a.b_2 entry = new com.evernote.d.a.b_2(name, (byte) 0, typeInfo);
                        metaData.put(name.toLowerCase(), entry);
                    }
                }
            }
        }
        catch (Exception e) {
            out.printf("%s while getting field meta-data for %s: %s\n", e.getClass().getName(), obj.getClass().getName(), e.getMessage());
            // Rethrown after printing, so the caller stops walking the specifier.
            throw e;
        }

        return metaData;
    }

    /**
     * Given a field specifier, install the supplied value
     * in the object indicated by "base".  A field specifier
     * is of the form <field-name>/<field-name>/...
     * A value of null is used to unset a field
     *
     * @param out A printable output stream
     * @param spec The field specifier
     * @param base The parent object for the leaf object containing the value
     * @param value The new value as a string, or null to unset the field
     */
    public static void applyFieldSpec(PrintStream out, String spec, com.evernote.d.b_2 base, String value)
            throws IllegalAccessException, InstantiationException, NoSuchFieldException,
                NoSuchMethodException, InvocationTargetException {

        // Example: "a/b/c" walks into a, then b, and acts on c. split drops trailing empty parts,
        // so "a/b/" acts on b itself, and an empty spec looks up a field named "".
        String[] fieldNames = spec.split("/");

        com.evernote.d.b_2 current = base;

        // we skip the last field name intentionally
        int namesIdx;
        // Every name except the last must be a component that can be descended. namesIdx is left
        // at the last index for the final lookup.
        for (namesIdx = 0; namesIdx < (fieldNames.length-1); namesIdx++) {
            Map fields = buildFieldMetaData(out, current);
            // Lower-cased to match the keys built by buildFieldMetaData.
            String fieldName = fieldNames[namesIdx].toLowerCase();
            com.evernote.d.a.b_2 field = (com.evernote.d.a.b_2)fields.get(fieldName);
            if (field == null) {
                out.printf("Unknown component(%s) in field specifier(%s)\n", fieldName, spec);
                throw new IllegalArgumentException("Base field specifier");
            }
            // A component that fails this check is rejected with an IllegalArgumentException
            // before any accessor is looked up.
            if (!field.c.a()) {
                out.printf("Component(%s) in field specifier(%s) is not a struct\n", fieldName, spec);
                throw new IllegalArgumentException("Component not a struct");
            }
            else {
                try {
                    com.evernote.d.a.g typeInfo = (com.evernote.d.a.g)field.c;
                    AccessorMethods methods = findAccessors(out, current, field.a, typeInfo.a);
                    // An unset component is created and attached to its parent before descending,
                    // so the leaf change stays reachable from base.
                    boolean isSet = (Boolean)methods.isSetter.invoke(current);
                    if (isSet) {
                        current = (com.evernote.d.b_2)methods.getter.invoke(current);
                    }
                    else {
                        // newInstance needs an accessible no-argument constructor. Otherwise the
                        // exception is printed and rethrown below.
                        com.evernote.d.b_2 next = (com.evernote.d.b_2)(typeInfo.a.newInstance());
                        methods.setter.invoke(current, next);
                        current = next;
                    }
                }
                catch (Exception e) {
                    out.printf("%s while moving to next component object, field(%s): %s\n", e.getClass().getName(), field.a,
                            e.toString());
                    throw e;
                }
            }
        }

        // current now contains a pointer to the object to modify

        Map fields = buildFieldMetaData(out, current);
        // After the loop, current is the object that owns the leaf field.
        String fieldName = fieldNames[namesIdx].toLowerCase();
        com.evernote.d.a.b_2 field = (com.evernote.d.a.b_2)fields.get(fieldName);
        if (field == null) {
            out.printf("Unknown field(%s) at end of specifier(%s)\n", fieldName, spec);
            throw new IllegalArgumentException("Unknown field at end of specfier");
        }
        else {
            AccessorMethods methods;
            com.evernote.d.a.g typeInfo;
            // A null value unsets the field for every supported type, and a non-null value is
            // parsed by type code. Accessor lookups throw to the caller, but set and unset
            // failures are only printed.
            switch (field.c.b) {
                case 11:  // String
                    methods = findAccessors(out, current, field.a, String.class);
                    if (value == null) {
                        unsetField(out, spec, methods.unsetter, current);
                    }
                    else {
                        setStringField(out, spec, value, methods.setter, current);
                    }
                    break;
                case 8:   // INT
                    methods = findAccessors(out, current, field.a, Integer.TYPE);
                    if (value == null) {
                        unsetField(out, spec, methods.unsetter, current);
                    }
                    else {
                        setIntField(out, spec, value, methods.setter, current);
                    }
                    break;
                case 10:  // LONG
                    methods = findAccessors(out, current, field.a, Long.TYPE);
                    if (value == null) {
                        unsetField(out, spec, methods.unsetter, current);
                    }
                    else {
                        setLongField(out, spec, value, methods.setter, current);
                    }
                    break;
                case 2:   // BOOL
                    methods = findAccessors(out, current, field.a, Boolean.TYPE);
                    if (value == null) {
                        unsetField(out, spec, methods.unsetter, current);
                    }
                    else {
                        setBooleanField(out, spec, value, methods.setter, current);
                    }
                    break;
                case 16:  // ENUM
                    Class enumClazz = ((com.evernote.d.a.a_2)field.c).a;
                    methods = findAccessors(out, current, field.a, enumClazz);
                    if (value == null) {
                        unsetField(out, spec, methods.unsetter, current);
                    }
                    else {
                        setEnumField(out, spec, value, methods.setter, current, enumClazz);
                    }
                    break;
                // A struct can only be unset here. A non-null value prints a message and leaves
                // the field unchanged.
                case 12:  // STRUCT
                    typeInfo = (com.evernote.d.a.g)field.c;
                    methods = findAccessors(out, current, field.a, typeInfo.a);
                    if (value == null) {
                        unsetField(out, spec, methods.unsetter, current);
                    }
                    else {
                        // we can't currently update a struct object, so let the user just unset
                        // it or manipulate a field in the object
                        out.printf("Field is a structure, cannot set from string\n");
                    }
                    break;
                // An unsupported type is reported but the method returns normally.
                default:
                    out.println("Sorry, field has data type that is currently unsupported");
                    break;
            }
        }
    }

    /**
     * Given an accessor method to unset a field, invoke it on the
     * current object and notify the user of the successful change.
     * @param out A printable output stream
     * @param spec Name of field used for user's information
     * @param unsetter The accessor method to unset a field
     * @param current The object for which to change the field
     */
    private static void unsetField(PrintStream out, String spec, Method unsetter, com.evernote.d.b_2 current) {
        // Failures are printed, not thrown, so the return does not show whether the field changed.
        try {
            unsetter.invoke(current);
            out.printf("Unset %s\n", spec);
        }
        catch (Exception e) {
            out.printf("%s while unsetting(%s): %s\n", e.getClass().getName(), spec, e.toString());
        }
        return;
    }

    /**
     * Given an accessor method to change the value
     * of a field, parse the value str into a boolean
     * and invoke the method on the current object.
     *
     * @param out A printable output stream
     * @param spec Used for error and status messages
     * @param valueStr String containing the value for the boolean
     * @param setter The method to set the value
     * @param current The object in which the field is changed
     */
    private static void setBooleanField(PrintStream out, String spec, String valueStr,
                                           Method setter, com.evernote.d.b_2 current) {

        try {
            // Any string other than "true", ignoring case, parses as false without an error.
            boolean newValue = Boolean.parseBoolean(valueStr);
            setter.invoke(current, newValue);
            out.printf("%s set to %b\n", spec, newValue);
        } catch (Exception e) {
            out.printf("%s updating value for (%s): %s\n", e.getClass().getName(), spec, e.getMessage());
        }
    }

    /**
     * Given an accessor method to change the value
     * of a field, parse the value str into a integer
     * and invoke the method on the current object.
     *
     * @param out A printable output stream
     * @param spec Used for error and status messages
     * @param valueStr String containing the value for the integer
     * @param setter The method to set the value
     * @param current The object in which the field is changed
     */
    private static void setIntField(PrintStream out, String spec, String valueStr,
                                           Method setter, com.evernote.d.b_2 current) {

        try {
            // Non-numeric or out-of-range input throws NumberFormatException, which is printed and
            // leaves the field unchanged.
            int newValue = Integer.parseInt(valueStr);
            setter.invoke(current, newValue);
            out.printf("%s set to %d\n", spec, newValue);
        } catch (Exception e) {
            out.printf("%s updating value for (%s): %s\n", e.getClass().getName(), spec, e.getMessage());
        }
    }

    /**
     * Update the field to a long.  Allow for specifying the date as
     * 20120526T165911 in addition to just an int
     * @param out A printable output stream
     * @param spec The field specifier
     * @param valueStr The value for the long integer as string
     * @param setter The method to call to set the new value
     * @param current The object for which to set the field
     */
    private static void setLongField(PrintStream out, String spec, String valueStr,
                                        Method setter, com.evernote.d.b_2 current) {

        // some regex's we'll use
        Pattern datetimePattern = Pattern.compile("^([0-9]{4})([0-9]{2})([0-9]{2})T([0-9]{2})([0-9]{2})([0-9]{2})$");

        try {
            long newValue;
            // A full match of yyyyMMddTHHmmss is taken as a local date and time. Anything else
            // must parse as a plain long.
            Matcher matcher = datetimePattern.matcher(valueStr);
            if (matcher.matches()) {
                Calendar date = Calendar.getInstance();
                // Calendar months count from zero, so month digits 05 become 4. The date uses the
                // default time zone, and the millisecond field is set to zero.
                // Out-of-range parts roll over because the calendar is lenient by default.
                date.set(Integer.parseInt(matcher.group(1)),       // year
                        Integer.parseInt(matcher.group(2)) - 1,  // month
                        Integer.parseInt(matcher.group(3)),      // day
                        Integer.parseInt(matcher.group(4)),      // hour
                        Integer.parseInt(matcher.group(5)),      // minute
                        Integer.parseInt(matcher.group(6)));     // second
                date.set(Calendar.MILLISECOND, 0);
                newValue = date.getTimeInMillis();
            } else {
                newValue = Long.parseLong(valueStr);
            }
            setter.invoke(current, newValue);
            out.printf("%s set to %d\n", spec, newValue);
        } catch (Exception e) {
            out.printf("%s updating value for (%s): %s\n", e.getClass().getName(), spec, e.getMessage());
        }
    }


    /**
     * Given an accessor method to change the value
     * of a field, update the value and inform the user
     * of the change.  Null value string means
     * set to an empty string.
     *
     * @param out A printable output stream
     * @param spec Used for error and status messages
     * @param valueStr New value of the field
     * @param setter The method to set the value
     * @param current The object in which the field is changed
     */
    private static void setStringField(PrintStream out, String spec, String valueStr,
                                          Method setter, com.evernote.d.b_2 current) {

        try {
            if (valueStr == null) valueStr = "";
            setter.invoke(current, valueStr);
            out.printf("%s set to \"%s\"\n", spec, valueStr);
        } catch (Exception e) {
            out.printf("%s updating value for (%s): %s\n", e.getClass().getName(), spec, e.getMessage());
        }
    }

    /**
     * Parse the value string as a constant of the enum class and set it
     * on the field.  On failure, list the valid choices.
     * @param out A printable output stream
     * @param spec Used for error and status messages
     * @param valueStr Name of the enum constant
     * @param setter The method to set the value
     * @param current Object for which to update the field
     * @param clazz The ENUM class type
     */
    private static void setEnumField(PrintStream out, String spec, String valueStr,
                                        Method setter, com.evernote.d.b_2 current, Class clazz) {

        Method getValues = null;
        Method valueOf = null;

        try {
            // values and valueOf are static, so both are invoked with a null instance.
            getValues = clazz.getMethod("values");
            valueOf = clazz.getMethod("valueOf", String.class);
        } catch (Exception e) {
            out.printf("%s getting enum classes for enum %s: %s", e.getClass().getName(), clazz.getName(), e.getMessage());
        }

        try {
            // An unknown name or a failed lookup above ends up in the handler, which lists the
            // choices from values. If values was not found either, that failure is printed
            // instead.
            com.evernote.d.e value = (com.evernote.d.e) valueOf.invoke(null, valueStr);
            if (value == null) throw new IllegalArgumentException("Bad enum value(" + valueStr + ")");
            setter.invoke(current, value);
        } catch (Exception e) {
            out.printf("%s updating value for (%s): %s\n", e.getClass().getName(), spec, e.getMessage());
            out.printf("  Valid choices:\n");
            try {
                for (com.evernote.d.e choice : (com.evernote.d.e[]) getValues.invoke(null))
                    out.printf("    %s\n", choice.toString());
            }
            catch (Exception innerException) {
                out.printf("Failed getting choices: %s\n", innerException);
            }
        }
    }
}
