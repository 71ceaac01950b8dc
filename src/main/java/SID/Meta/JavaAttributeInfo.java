/*
 * Java version of an attribute description. Loading the class puts the Java modifier and type
 * resolvers and a modifier limit of 10 into inherited static fields. The access checks test
 * keywords through isModifierSet.
 */
package SID.Meta;

public class JavaAttributeInfo extends AttributeInfo
{
    static 
    {
        modResolve = modifierPool.javaMods();
        typeResolve = modifierPool.javaTypes();
        modMax = 10;
    }
    
    public JavaAttributeInfo ()
    {

    }

    public JavaAttributeInfo (String pName, String type)
    {
        super(pName, type);
    }

    public JavaAttributeInfo (String pName, int type)
    {
        super(pName, (short) type);
    }

    public boolean isPrivate ()
    {
        return isModifierSet("private");
    }
    
    public boolean isProtected ()
    {
        return isModifierSet("protected");
    }
    
    public boolean isPublic ()
    {
        return isModifierSet("public");
    }
}
