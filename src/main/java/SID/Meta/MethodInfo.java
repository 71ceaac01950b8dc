/*
 * Abstract method description: a name, a return type code, a modifier bit set and an ordered
 * parameter list. Subclasses install static modifierPool resolvers that turn modifier and type
 * names into numbers and back. So the String constructor and the string-based checks need such a
 * subclass to be initialized first. store writes the inherited data, the modifiers, name, return
 * type and parameters, and load reads them back in that order.
 */
package SID.Meta;

import SID.Utils.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

public abstract class MethodInfo extends DocumentedItem
{
    /**
     * These are static and shared by every subclass; whichever subclass initializes last decides
     * the resolvers in use.
     */
    protected static modifierPool modResolve;
    protected static modifierPool typeResolve;
    /**
     * Modifier count passed to writeBitSet by store.
     */
    protected static int modMax;
    /**
     * Return type as a typeResolve code; the no-argument constructor sets it to 0.
     */
    public short retType;
    protected BitSet modifiers;
    protected Vector parameters;

    public MethodInfo ()
    {
        this.retType = 0;
        this.modifiers = new BitSet(10);
        this.parameters = new Vector(4, 3);
    }

    public MethodInfo (String pName, String pType)
    {
        // Sets the name directly instead of calling super(pName). The type string is mapped
        // through typeResolve, which must already be set.
        this.name = pName;
        this.retType = (short)typeResolve.mapMod(pType);
        this.modifiers = new BitSet(10);
        this.parameters = new Vector(4, 3);
    }

    public MethodInfo (String pName, short pRetType)
    {
        super(pName);
        this.retType = pRetType;
        this.modifiers = new BitSet(10);
        this.parameters = new Vector(4, 3);
    }

    public void addParameter (Parameter p)
    {
        parameters.addElement(p);
    }

    public boolean isModifierSet (int pMod)
    {
        return modifiers.get(pMod);
    }

    public boolean isModifierSet (String pMod)
    {
        // The keyword is mapped to a bit index through modResolve, and that bit is tested.
        int t = modResolve.mapMod(pMod);
        return modifiers.get(t);
    }
    
    public void load (DataInputStream in) throws IOException
    {
        super.load(in);
        // Fields are read in the order store writes them: modifiers, name, return type, then
        // parameter count.
        modifiers = tool.readBitSet(in);
        this.name = in.readUTF();
        this.retType = in.readShort();

        short lCount = in.readShort();

        parameters = new Vector(lCount);
        Parameter p = null;
        
        // The parameter class is read only when there is at least one parameter, as in store. Each
        // parameter is then created by reflection from that one class and filled by its own load.
        if (lCount > 0)
        {
            Class c = tool.readClassInfo(in).getClass();
            
            for (int i = 0; i < lCount; i++)
            {

                try
                {
                    p = (Parameter)c.newInstance();
                }
                catch (InstantiationException e1)
                {
                    e1.printStackTrace();
                }
                catch (IllegalAccessException e1)
                {
                    e1.printStackTrace();
                }
                p.load(in);
                parameters.addElement(p);
            }
        }
    }

    public Enumeration parameters ()
    {
        return parameters.elements();
    }

    public void removeModifier (int pMod)
    {
        modifiers.clear(pMod);
    }

    public void removeParameter (Parameter p)
    {
        // Removes only the first parameter equal in name and type code according to
        // Parameter.equals. Nothing happens if none matches.
        for (int i = 0; i < parameters.size(); i++)
        {
            if (p.equals((Parameter)parameters.elementAt(i)))
            {
                parameters.removeElementAt(i);
                return;
            }
        }
    }

    public void setModifier (int pMod)
    {
        this.modifiers.set(pMod);
    }

    public void setModifiers (BitSet pBs)
    {
        // Copies the bits into a new set, so later changes to pBs do not affect this method.
        this.modifiers = new BitSet();
        this.modifiers.or(pBs);
    }

    public void store (DataOutputStream out) throws IOException
    {
        super.store(out);
        tool.writeBitSet(modifiers, modMax, out);
        out.writeUTF(this.name);
        out.writeShort(this.retType);

        // The count is cast to short, so load reads it back correctly only up to 32767 parameters.
        out.writeShort((short)parameters.size());

        Enumeration e = parameters.elements();
        Parameter p = null;
        
        // the parameter class is written once, before the first parameter
        if (e.hasMoreElements())
        {
            p = (Parameter)e.nextElement();
            tool.writeClassInfo(p, out);
            p.store(out);
        
            while (e.hasMoreElements())
            {   
                p = (Parameter)e.nextElement();
                p.store(out);
            }
        }
        
    }

    public String toLongString ()
    {
        StringBuffer buffer = new StringBuffer("");

        String tMods = modifiers.toString();

        // Modifier keywords come first, then the return type name and the method name. Parameters
        // print through toString, which Parameter inherits from NamedItem, so they show only
        // names, as in foo(a, b).
        buffer.append(modResolve.resolveModifiers(modifiers));
        buffer.append(typeResolve.mapMod(retType) + " " + name + "(");
               
        Enumeration e = parameters.elements();
        while (e.hasMoreElements())
        {
            buffer.append(e.nextElement().toString());
            if (e.hasMoreElements())
                buffer.append(", ");
        }

        buffer.append(")");
        return buffer.toString();
    }
}
