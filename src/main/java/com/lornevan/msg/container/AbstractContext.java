/*
 * Gives each context a non-null owning container and a name-to-value attribute map that subclasses
 * inherit; get, set and remove go straight to a HashMap, so a missing name reads as null.
 */
package com.lornevan.msg.container;

import java.util.HashMap;

abstract public class AbstractContext implements MsgContext {
    private HashMap atts = new HashMap();
    private MsgContainer container = null;

    public AbstractContext(MsgContainer container) {
        // Rejecting null here means getContainer never returns null.
        if(null == container)
            throw new NullPointerException();

        this.container = container;
    }

    /**
     * {@inheritDoc}
     */
    public MsgContainer getContainer() {
        return this.container;
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String name) {
        return this.atts.get(name);
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(String name, Object value) {
        this.atts.put(name, value);
    }

    /**
     * {@inheritDoc}
     */
    public void removeAttribute(String name) {
        this.atts.remove(name);
    }
}
