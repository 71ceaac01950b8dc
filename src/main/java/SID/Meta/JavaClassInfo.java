/*
 * Java class description that adds an import list to ClassInfo, starting with java.lang, and
 * prints the class as text. getInterface and getFilteredInterface both print the short class name,
 * then the attributes and methods, each indented and ended with a semicolon. Only getInterface
 * prints the imports, and only getFilteredInterface asks an InterfaceFilter about each member.
 * load and store add an import count and one record per import after the superclass stream data,
 * so the two must keep the same order.
 */
package SID.Meta;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class JavaClassInfo extends ClassInfo
{
    /**
     * Imports used to qualify simple superclass names. load replaces this whole list with exactly
     * what was stored.
     */
    protected Vector importList;

    static 
    {
        modResolve = modifierPool.javaMods();
        modMax = 10;
    }
    
    public JavaClassInfo()
    {
        this.importList = new Vector(4);
        // java.lang is added as a package import (simpleType false), so getInterface prints it as
        // java.lang.* and JavaHierarchy searches it as a package.
        importList.addElement(new JavaImport("java.lang", false));
    }

    public JavaClassInfo(String pClassName, String pSuperClass)
    {
        super(pClassName, pSuperClass);
        this.importList = new Vector(4);
        importList.addElement(new JavaImport("java.lang", false));
    }

    public void addImport(JavaImport pImp)
    {
        importList.addElement(pImp);
    }

    public void addImport(String pName, boolean pFullScope)
    {
        importList.addElement(new JavaImport(pName, pFullScope));
    }

    public String getFilteredInterface(InterfaceFilter ifc)
    {
        StringBuffer tInterface = new StringBuffer("");

        tInterface.append(this.toString() + "{");
        tInterface.append("\n// class attributes\n");

        // write class attributes
        Enumeration tEnum = attributes();

        AttributeInfo tAi;
        while (tEnum.hasMoreElements())
        {
            // The cast needs every attribute of this class to be a JavaAttributeInfo; any other
            // AttributeInfo subtype throws ClassCastException here.
            tAi = (JavaAttributeInfo) tEnum.nextElement();
            if (ifc.acceptAttribute(tAi))
            {
                tInterface.append("    " + tAi.toString() + ";\n");
            }
        }

        // write methods
        tInterface.append("\n// methods\n");
        tEnum = methods();

        JavaMethodInfo tMi;
        while (tEnum.hasMoreElements())
        {
            tMi = (JavaMethodInfo) tEnum.nextElement();
            if (ifc.acceptMethod(tMi))
            {
                tInterface.append("    " + tMi.toString() + ";\n");
            }
        }
      
        tInterface.append("}");
        
        return tInterface.toString();
    }

    public Enumeration getImportList()
    {
        return importList.elements();
    }

    public String getInterface()
    {
        StringBuffer tInterface = new StringBuffer("");

        tInterface.append(this.toString() + "{");
        tInterface.append("\n// class imports\n");

        // write class imports
        Enumeration tEnum = importList.elements();
        JavaImport tIa;
        while (tEnum.hasMoreElements())
        {
            tIa = (JavaImport) tEnum.nextElement();
            tInterface.append("    " + tIa.importName);
            // A false simpleType marks a package import and gets .* appended, so java.lang prints
            // as java.lang.*; a single-type import prints its name unchanged.
            if (!tIa.simpleType)
            {
                tInterface.append(".*");
            }
            tInterface.append(";\n");
        }

        tInterface.append("\n// class attributes\n");

        // write class attributes
        tEnum = attributes();
        AttributeInfo tAi;
        while (tEnum.hasMoreElements())
        {
            tAi = (JavaAttributeInfo) tEnum.nextElement();
            tInterface.append("    " + tAi.toString() + ";\n");
        }

        // write methods
        tInterface.append("\n// methods\n");
        tEnum = methods();
        MethodInfo tMi;
        while (tEnum.hasMoreElements())
        {
            tMi = (JavaMethodInfo) tEnum.nextElement();
            tInterface.append("    " + tMi.toString() + ";\n");
        }
      
        tInterface.append("}");
        
        return tInterface.toString();
    }

    public String getPackage ()
    {
        int lk;
        // Everything before the last dot, so "SID.Meta.Parser" gives "SID.Meta". A name with no
        // dot gives the empty string, which JavaHierarchy files under the anonymous package.
        if((lk = name.lastIndexOf(".")) < 0) return "";
        
        return name.substring(0, lk);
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
    
    public void load (DataInputStream in) throws IOException
    {
        super.load(in);
        // The import count comes after all superclass fields and is read as the short that store
        // wrote.
        short lCount = in.readShort();
        
        // Replaces the list the constructor built, so java.lang is present only if it was stored.
        importList = new Vector(lCount);
        JavaImport tFi;
        
        for(int i = 0; i < lCount; i++)
        {
            tFi = new JavaImport();
            tFi.load(in);
            importList.addElement(tFi);
        }
    }

    public void store (DataOutputStream out) throws IOException
    {
        super.store(out);
        
        // The size is written as a short to match the readShort in load.
        out.writeShort(importList.size());
        
        Enumeration tEnum = importList.elements();
        
        while(tEnum.hasMoreElements())
        {
            ((JavaImport) tEnum.nextElement()).store(out);
        }
    }
    
    public String toString ()
    {
        // For a dotted name, lastIndexOf gives the last dot and +1 starts just after it. For an
        // undotted name it gives -1, so +1 yields index 0 and the whole name.
        return name.substring(name.lastIndexOf(".") + 1);
    }
}
