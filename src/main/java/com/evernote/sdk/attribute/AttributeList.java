/*
 * Sorts AttachmentItem objects into slots by their integer type. Types 0, 1 and 2 accumulate in
 * lists, while types 4 through 10 each hold a single item that a later add replaces. add
 * dispatches on getType and rejects type 3 and any value outside 0–10 with
 * InvalidParameterException. The addTypeX methods and checkType make sure an item only lands in
 * its own slot. The static create helpers build items for callers, and getAllAttributes flattens
 * every slot back into one list in type order.
 */
package com.evernote.sdk.attribute;

import android.text.TextUtils;

import com.evernote.hello.contact.AttachmentItem;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class AttributeList
{
    private List typeOneList;
    private List typeTwoList;
    private List typeZeroList;
    private AttachmentItem typeFourAttr;
    private AttachmentItem typeFiveAttr;
    private AttachmentItem typeSixAttr;
    private AttachmentItem typeSevenAttr;
    private AttachmentItem typeEightAttr;
    private AttachmentItem typeNineAttr;
    private AttachmentItem typeTenAttr;

    public AttributeList()
    {
        typeOneList = new ArrayList();
        typeTwoList = new ArrayList();
        typeZeroList = new ArrayList();
        typeFourAttr = null;
        typeFiveAttr = null;
        typeSixAttr = null;
        typeSevenAttr = null;
        typeEightAttr = null;
        typeNineAttr = null;
        typeTenAttr = null;
    }

    /**
     * Adds each element through add, so null elements are skipped. An element of type 3, or
     * outside 0–10, throws partway through, and the elements before it stay added. An element that
     * is not an AttachmentItem fails the cast.
     */
    public final void addAll(Collection attributes)
    {
        if(attributes != null && !attributes.isEmpty())
        {
            AttachmentItem attribute;
            for(Iterator iterator = attributes.iterator(); iterator.hasNext(); add(attribute))
                attribute = (AttachmentItem)iterator.next();

        }
    }

    /**
     * Null is ignored. Types 4–10 overwrite their slot, so adding two type-6 items keeps only the
     * second, while repeated types 0–2 all accumulate.
     */
    public final void add(AttachmentItem attribute)
    {
        if(attribute != null)
        {
            int type = attribute.getType();
            switch(type)
            {
            case 0:
                addTypeZero(attribute);
                break;

            case 1:
                addTypeOne(attribute);
                break;

            case 2:
                addTypeTwo(attribute);
                break;

            case 4:
                checkType(attribute, 4);
                typeFourAttr = attribute;
                break;

            case 5:
                checkType(attribute, type);
                typeFiveAttr = attribute;
                break;

            case 6:
                checkType(attribute, type);
                typeSixAttr = attribute;
                break;

            case 7:
                checkType(attribute, type);
                typeSevenAttr = attribute;
                break;

            case 8:
                checkType(attribute, type);
                typeEightAttr = attribute;
                break;

            case 9:
                checkType(attribute, type);
                typeNineAttr = attribute;
                break;

            case 10:
                checkType(attribute, type);
                typeTenAttr = attribute;
                break;

            // Type 3 has no slot, so it fails the same way as negative values or values above 10.
            case 3:
            default:
                throw new InvalidParameterException(String.format("Cannot add attribute with type '%d' to this list. Type must be '%d' ~ '%d'", new Object[] {
                    Integer.valueOf(attribute.getType()), Integer.valueOf(0), Integer.valueOf(10)
                }));
            }
        }
    }

    /**
     * Unlike add, calling this directly with an item of another type throws from checkType instead
     * of routing the item to its own slot; null is ignored.
     */
    public final void addTypeZero(AttachmentItem attribute)
    {
        if(attribute != null)
        {
            checkType(attribute, 0);
            typeZeroList.add(attribute);
        }
    }

    public final void addTypeOne(AttachmentItem attribute)
    {
        if(attribute != null)
        {
            checkType(attribute, 1);
            typeOneList.add(attribute);
        }
    }

    public final void addTypeTwo(AttachmentItem attribute)
    {
        if(attribute != null)
        {
            checkType(attribute, 2);
            typeTwoList.add(attribute);
        }
    }

    public final boolean hasTypeOne()
    {
        return !typeOneList.isEmpty();
    }

    public final boolean hasTypeZero()
    {
        return !typeZeroList.isEmpty();
    }

    public final boolean hasTypeTwo()
    {
        return !typeTwoList.isEmpty();
    }

    /**
     * Returns the live list held by this object, so a caller that modifies it changes what
     * hasTypeZero and getAllAttributes see.
     */
    public final List getTypeZeroList()
    {
        return typeZeroList;
    }

    /**
     * Returns null rather than an empty list when there are no type-0 items, so callers must
     * check; otherwise the values keep insertion order.
     */
    public final List getTypeZeroValues()
    {
        List values = null;
        if(!typeZeroList.isEmpty())
        {
            values = new ArrayList();
            AttachmentItem attribute;
            for(Iterator iterator = typeZeroList.iterator(); iterator.hasNext(); values.add(attribute.getValue()))
                attribute = (AttachmentItem)iterator.next();

        }
        return values;
    }

    public final List getTypeOneList()
    {
        return typeOneList;
    }

    public final List getTypeTwoList()
    {
        return typeTwoList;
    }

    public final boolean hasTypeFour()
    {
        return typeFourAttr != null;
    }

    public final AttachmentItem getTypeFour()
    {
        return typeFourAttr;
    }

    public final boolean hasTypeFive()
    {
        return typeFiveAttr != null;
    }

    public final AttachmentItem getTypeFive()
    {
        return typeFiveAttr;
    }

    public final boolean hasTypeSix()
    {
        return typeSixAttr != null;
    }

    public final AttachmentItem getTypeSix()
    {
        return typeSixAttr;
    }

    public final boolean hasTypeSeven()
    {
        return typeSevenAttr != null;
    }

    public final AttachmentItem getTypeSeven()
    {
        return typeSevenAttr;
    }

    public final boolean hasTypeEight()
    {
        return typeEightAttr != null;
    }

    public final AttachmentItem getTypeEight()
    {
        return typeEightAttr;
    }

    public final boolean hasTypeNine()
    {
        return typeNineAttr != null;
    }

    public final AttachmentItem getTypeNine()
    {
        return typeNineAttr;
    }

    public final boolean hasTypeTen()
    {
        return typeTenAttr != null;
    }

    public final AttachmentItem getTypeTen()
    {
        return typeTenAttr;
    }

    /**
     * Builds a fresh list on each call, but the items in it are the same objects this list holds.
     * The order is the type 0, 1 and 2 lists, then the single slots 4 to 10, skipping empty ones;
     * two type-0 items and one type-5 item give [zero1, zero2, five].
     */
    public final List getAllAttributes()
    {
        List attributes = new ArrayList();
        attributes.addAll(typeZeroList);
        attributes.addAll(typeOneList);
        attributes.addAll(typeTwoList);
        if(typeFourAttr != null)
            attributes.add(typeFourAttr);
        if(typeFiveAttr != null)
            attributes.add(typeFiveAttr);
        if(typeSixAttr != null)
            attributes.add(typeSixAttr);
        if(typeSevenAttr != null)
            attributes.add(typeSevenAttr);
        if(typeEightAttr != null)
            attributes.add(typeEightAttr);
        if(typeNineAttr != null)
            attributes.add(typeNineAttr);
        if(typeTenAttr != null)
            attributes.add(typeTenAttr);
        return attributes;
    }

    /**
     * Each createTypeX returns null when value is null or empty, so its result can go straight to
     * add, which ignores null.
     */
    public static AttachmentItem createTypeZero(String value)
    {
        return createAttribute(value, 0);
    }

    public static AttachmentItem createTypeOne(String value)
    {
        return createAttribute(value, 1);
    }

    public static AttachmentItem createTypeTwo(String value)
    {
        return createAttribute(value, 2);
    }

    public static AttachmentItem createTypeFour(String value)
    {
        return createAttribute(value, 4);
    }

    public static AttachmentItem createTypeFive(String value)
    {
        return createAttribute(value, 5);
    }

    public static AttachmentItem createTypeSeven(String value)
    {
        return createAttribute(value, 7);
    }

    /**
     * No type check happens here, so createAttribute(v, 3) builds an item that add later rejects.
     */
    public static AttachmentItem createAttribute(String value, int type)
    {
        AttachmentItem attribute = null;
        if(!TextUtils.isEmpty(value))
        {
            attribute = new AttachmentItem();
            attribute.setType(type);
            attribute.setValue(value);
        }
        return attribute;
    }

    /**
     * Compares the item's own type with the slot's type; type 2 passed to addTypeOne throws with a
     * message showing '2' and '1'.
     */
    private static void checkType(AttachmentItem attribute, int type)
    {
        if(attribute.getType() != type)
            throw new InvalidParameterException(String.format("Cannot set attribute with type '%d' to this list. Type must be '%d'", new Object[] {
                Integer.valueOf(attribute.getType()), Integer.valueOf(type)
            }));
    }
}
