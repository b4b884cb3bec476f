package com.lornevan.msg.container;

/**
 * <p>MsgContext, a write channel, can be held by any objects needing
 * responding.</p>
 */
public interface MsgContext {
    /**
     * Returns the MsgContainer where contexts locate.
     *
     * @return the <tt>MsgContainer</tt> where contexts locate.
     */
    MsgContainer getContainer();

    /**
     * Returns the value of an att in the contexts, or <code>null</code>
     * if no att with the given name exists in the contexts.
     *
     * @param name a <code>String</code> specifying the name of the att
     *
     * @return an <code>Object</code> containing the value of the att,
     *         or <code>null</code> if no att with the given name exists
     *
     */
    Object getAttribute(String name);

    /**
     * Stores an att in these contexts.
     *
     * @param name  a <code>String</code> specifying the name of the att
     *
     * @param value an <code>Object</code> representing the att to be stored
     *
     */
    void setAttribute(String name, Object value);

    /**
     * Removes an att from this contexts.
     *
     * @param name  a <code>String</code> specifying the name of the att
     *              to remove
     *
     */
    void removeAttribute(String name);
}
