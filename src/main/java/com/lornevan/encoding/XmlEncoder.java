package com.lornevan.encoding;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * <p>Objects implementing interface is subscribed into xml format.</p>
 */

public interface XmlEncoder {
    /**
     * Encodes the current contents the object as xml format into
     * the element.
     *
     * @param element The element to subscribe itself.
     * @throws DOMException INVALID_CHARACTER_ERR: Raised if the specified pref or name contains an illegal character.
     */
    void xmlEncode(Element element) throws DOMException;

    /**
     * {@link #xmlEncode Encodes} itself into the element
     * which will be decoded by the method.
     *
     * @param element The element containing the xml subscription.
     * @throws IllegalArgumentException if any input format is wrong.
     */
    void xmlDecode(Element element) throws IllegalArgumentException;
}
