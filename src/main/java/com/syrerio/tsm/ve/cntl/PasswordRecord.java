/*
 * Serializes a password-store entry into a fixed-size byte record and parses it back. getBytes
 * writes the magic, version and type bytes, then four UTF-8 strings into fixed-width slots of a
 * zeroed array. The byte-array constructor reads the same layout from a given offset, using
 * getString, which stops at the first zero byte. isSame compares records for lookup, treating "*"
 * as a wildcard, and the dump methods print a record's bytes for debugging.
 */
package com.syrerio.tsm.ve.cntl;

import com.ibm.flr.log.FLRTrace;

import java.io.UnsupportedEncodingException;

class PasswordRecord {
    
    int      magic;
    int      version;
    int      type;
    String   serverName;
    String   nodeName;
    String   userId;
    String   label;
    int      size;
    
    final static int MAGIC = 0xef;
    final static int VERSION = 5;
    
    static final int DS_NAME_MAX = 255;
    final static int MAX_ID_LENGTH = 64;
    final static int MAX_NODE_LENGTH = 64;
    final static int MAX_PWD_LABEL_LENGTH = 256;

    // magic, version and type bytes, followed by the fixed-width string fields
    final static int recsize = 1 + 1 + 1 + 
    (DS_NAME_MAX + 1) + (MAX_NODE_LENGTH + 1) + (MAX_ID_LENGTH + 1) + MAX_PWD_LABEL_LENGTH;

    
    public PasswordRecord(int type,String userId,String nodeName, String serverName)
    {
        this.magic = MAGIC;
        this.version = VERSION;
        this.type = type;
        this.userId = userId;
        this.nodeName = nodeName;
        this.serverName = serverName;
        // The label defaults to the current time in milliseconds as a decimal string.
        this.label = "" + System.currentTimeMillis();
    }
    /**
     * True when either argument is exactly "*"; s1 must be non-null.
     */
    boolean isAsterisk(String s1, String s2) {
        if ( s1.equals("*") )
            return true;
        else if ( s2.equals("*") )
            return true;
        return false;
    }

    /**
     * Only type, user, node and server take part; magic, version and label are ignored. A null
     * user id in pr matches any user, and "*" on either side matches any user or node. The server
     * name must match exactly.
     */
    boolean isSame( PasswordRecord pr) {
        boolean result = false;
        if (pr.type == this.type 
                && (pr.userId == null ||  isAsterisk(pr.userId, this.userId) || pr.userId.equals(this.userId)) 
                && (isAsterisk(pr.nodeName, this.nodeName) || pr.nodeName.equals(this.nodeName)) 
                && pr.serverName.equals(this.serverName)) {
            result = true;
        }
        return result;
    }
    
    public byte[] getBytes() throws UnsupportedEncodingException
    {
        // The new array is zero-filled, so the unused tail of each slot serves as the string
        // terminator that getString looks for.
        byte[] data = new byte[recsize];
        
        int index =0;
        
        data[index] = (byte)MAGIC;
                  index++;
        data[index]  = (byte) VERSION;
                 index++;
        data[index] = (byte)this.type;
                 index++;
        
        setString(data,index,this.serverName);  index+=DS_NAME_MAX+1;
        setString(data,index,this.nodeName);    index+=MAX_NODE_LENGTH+1;
        
        // A null user id leaves its slot all zeros, which reads back as an empty string.
        if (this.userId!=null) {
           setString(data,index,this.userId); 
        }
        index+=MAX_ID_LENGTH+1;
                
        setString(data,index,this.label);  
        // The label slot has no reserved terminator byte, so a 256-byte label fills it and is read
        // back whole.
        index+=MAX_PWD_LABEL_LENGTH;
        

        
        return data;
    }

    /**
     * Reads fields at the same fixed offsets that getBytes writes, so the two must change
     * together.
     */
    public PasswordRecord(byte[] bytes, int start)
    {
        int index = start;
        this.magic = bytes[index] & 0xff;
        if (start >= bytes.length - 1)
            throw new RuntimeException("bad start " + start + "  " + bytes.length);
        index++;
        
        this.version = bytes[index] & 0xff;
        index++;
        this.type = bytes[index] & 0xff;
        index++;
        this.serverName = getString(bytes,index,DS_NAME_MAX+1);
        index+=DS_NAME_MAX+1;
        this.nodeName   = getString(bytes,index,MAX_NODE_LENGTH+1);
        
        index+=MAX_NODE_LENGTH+1;
        this.userId     = getString(bytes,index,MAX_ID_LENGTH+1);
        
        index+=MAX_ID_LENGTH+1;
        this.label      = getString(bytes,index,MAX_PWD_LABEL_LENGTH);
        
        index+=MAX_PWD_LABEL_LENGTH;
        // Offsets are fixed, so size is the number of bytes consumed from start.
        this.size = index - start;
        if (this.size != recsize)
            FLRTrace.trace("record size mismatch " + this.size + "  " + recsize);
    }
    public static int getSize() {
        return recsize;
    }

    /**
     * Printable ASCII strictly between space and '~' prints as the character, and every other byte
     * prints in hex. A line break follows bytes 50, 100 and so on.
     */
    public void dumpBytes(byte bytes[], int start) 
    {
        for (int i = 0; i< recsize; i++)
        {
            char c = (char)bytes[start + i];
            if ((c > ' ') && (c < '~'))
                System.out.print(c + " ");
            else {
                int x = bytes[start + i] & 0xff;
                System.out.print(Integer.toHexString(x) + " ");
            }
            if (i > 40 && i%50 == 0)
                System.out.println("");
        }
        System.out.println("");
    }
    /**
     * Both branches print hex, so every byte appears in hex.
     */
    public void dumpRawBytes(byte bytes[], int start) 
    {
        for (int i = 0; i< recsize; i++)
        {
            char c = (char)bytes[start + i];
            int x = bytes[start + i] & 0xff;
            if ((c > ' ') && (c < '~'))
                System.out.print(Integer.toHexString(x) + " ");
            else
                System.out.print(Integer.toHexString(x) + " ");
            if (i > 40 && i%50 == 0)
                System.out.println("");
        }
        System.out.println("");
    }
    

    /**
     * Shortens slen to the first zero byte within the slot. For example, "abc" followed by zeros
     * gives slen 3. A slot with no zero is decoded in full.
     */
    public String getString(byte[] bytes, int start, int slen)
    {
        for (int i = start; i<start+slen; i++)
        {
            if (bytes[i] == 0) {
                slen = i - start; 
                break;
            }
        }
        String s = null;
        try {
            s = new String(bytes,start,slen, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
    public void setString(byte[] bytes, int start, String s) 
    throws UnsupportedEncodingException
    {
        // Copies only the encoded bytes with no terminator or length check, so the value must fit
        // its slot and the buffer must start zeroed.
        byte[] sbytes = s.getBytes("UTF-8");
        System.arraycopy(sbytes, 0, bytes, start, sbytes.length);
        
    }
    
    @Override
    public String toString() {
        return "[" + serverName + "] [" + nodeName + "] [" + userId + "] [" + label + "] " + size ;
    }
}
