/*
 * Abstract base for named program elements: a name, the file the element came from and an integer
 * position, which default to empty strings and 0. store writes name, file name and position, and
 * load reads them in the same order; subclasses add their own fields after these.
 */
package SID.Meta;

import SID.Utils.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class NamedItem
{
    public String name;
    public String fileName; // the name of the file the item is located in
    public int position;

    public NamedItem ()
    {
        this.name = "";
        this.fileName = "";
        position = 0;
    }

    public NamedItem (String name)
    {
        this.name = name;
        this.fileName = "";
        position = 0;
    }

    public void load (DataInputStream in) throws IOException
    {
        this.name = tool.readString(in);
        this.fileName = tool.readString(in);
        position = in.readInt();
    }

    public void store (DataOutputStream out) throws IOException
    {
        tool.writeString(name, out);
        tool.writeString(fileName, out);
        out.writeInt(position);
    }

    public abstract String toLongString ();

    public String toString ()
    {
        return name;
    }
}
