package com.lornevan.msg;

/**
 * <p>Msg is used to pass data between machines. </p>
 * <p><code>Msg</code> Contains an type to discriminate itself from others,
 * data includes the contents besides the type, and an operator which may for
 * some wrappers or services.</p>
 */

public class Msg {
    /**
     * Flag bits for operator; OP_UNRELIABLE is the sign bit, so an operator holding it is
     * negative.
     */
    public final static int OP_RELIABLE = 0x40000000;
    public final static int OP_UNRELIABLE  = 0x80000000;

    public int type = 0;
    public int operator = 0;

    public byte[] data = null;

    public Msg() {
        this(0);
    }

    public Msg(int type) {
        this(type,null);
    }

    public Msg(int type,byte[] data) {
        this(type,data,0);
    }

    /**
     * data is stored as given, not copied.
     */
    public Msg(int type,byte[] data,int operator) {
        this.type = type;
        this.data = data;
        this.operator = operator;
    }
}
