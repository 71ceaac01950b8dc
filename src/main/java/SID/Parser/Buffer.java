package SID.Parser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

class Buffer
{

  static void Fill(InputStream s) throws IOException
  {
    ByteArrayOutputStream in = new ByteArrayOutputStream();
    String tmp="";
    byte[] temp = new byte[4096];
    DataInputStream str = new DataInputStream(s);
    int bytes = str.read(temp);

	
    while(bytes!=-1)
    {
	// The bytes are decoded once at the end, so a multibyte character split across a 4096-byte
	// boundary decodes whole.
	in.write(temp,0,bytes);
        bytes = str.read(temp);
    }
    buf = in.toString().getBytes();
    pos = 0; bufLen = buf.length;
  }
  
  static void Fill(StringReader s) throws IOException
  {
    StringBuffer in = new StringBuffer();
    char[] temp = new char[4096];
    int bytes = s.read(temp);

    while(bytes!=-1)
    {
	in.append(temp, 0, bytes);
	bytes = s.read(temp);
    }
    // The text is turned into bytes with the platform default charset, and read hands them back
    // one byte per char.
    buf = in.toString().getBytes();
    pos = 0; bufLen = buf.length;
  }
  
  static void Fill(String fileName) throws IOException
  {
    InputStream s = new FileInputStream(fileName);
    bufLen = s.available();
    BufferedInputStream str = new BufferedInputStream(s, Math.max(bufLen, 1));
    buf = new byte[bufLen]; str.read(buf);
    str.close();
    pos = 0;
  }
  
  static void Set(int p)
  {
    if (p < 0)  p = 0; else
    if (p >= bufLen) p = bufLen; 
    pos = p;
  }
    
  static char read()
  {
    if (pos < bufLen) 
      return (char) (buf[pos++] & 0xff); 
    else
      return '\uffff';
  }
    

  static byte[] buf;
  static int pos;
  static int bufLen;

}
