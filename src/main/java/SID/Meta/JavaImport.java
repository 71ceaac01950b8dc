/*
 * Holds one import: a dotted name, and whether it names a single type (true) or a package whose
 * members are all imported (false). store writes a UTF string and then a boolean, and load reads
 * them back in that order.
 */
package SID.Meta;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JavaImport
{
    String importName;
    boolean simpleType;
    
    public JavaImport ()
    {
        importName = "";
        simpleType = false;
    }
    
    public JavaImport (String fImportName, boolean fSimpleType)
    {
        importName = fImportName;
        simpleType = fSimpleType;
    }
    
    public void load (DataInputStream in) throws IOException
    {
        importName = in.readUTF();
        simpleType = in.readBoolean();
    }
    
    public void store (DataOutputStream out) throws IOException
    {
        out.writeUTF(importName);
        out.writeBoolean(simpleType);
    }
}
