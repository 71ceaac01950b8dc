/*
 * One method parameter: a name, a type code mapped through the Java type pool, and an array
 * dimension that starts at 0. In the stream, the NamedItem fields come first, followed by the name
 * again, the type code and the dimension.
 */
package SID.Meta;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

public class Parameter extends NamedItem
{
    /**
     * Set when the class loads, not by a subclass, so Parameter always uses the Java type pool.
     */
    protected static modifierPool typeResolve = modifierPool.javaTypes();
    public short type;
    public short arraydim;
    
    public Parameter ()
    {
        // Starts with an empty name and type code -1. MethodInfo.load creates parameters this way
        // by reflection before calling load.
        this("", (short) -1);
    }

    public Parameter (String name, short type)
    {
        super(name);
        arraydim = 0;
        this.type = type;
    }

    public Parameter (String name, String pType)
    {
        super(name);
        arraydim = 0;
        this.type = (short) typeResolve.mapMod(pType);
    }

    /**
     * This overloads Object.equals instead of overriding it. It compares only the name and the
     * type code, ignoring arraydim and the file data. MethodInfo.removeParameter relies on it.
     */
    public boolean equals (Parameter p)
    {
        return Objects.equals(this.name, p.name) && (this.type == p.type);
    }

    public String getType()
    {
        return typeResolve.mapMod(type);
    }

    public void load (DataInputStream in) throws IOException
    {
        super.load(in);
        // The name is read again after super.load, matching the extra writeUTF in store.
        this.name = in.readUTF();
        this.type = in.readShort();
        this.arraydim = in.readShort();
    }

    public void store (DataOutputStream out) throws IOException
    {
        super.store(out);
        out.writeUTF(this.name);
        out.writeShort(this.type);
        out.writeShort(this.arraydim);
    }

    public String toLongString ()
    {
        return typeResolve.mapMod(type) + " " + name;
    }
}
