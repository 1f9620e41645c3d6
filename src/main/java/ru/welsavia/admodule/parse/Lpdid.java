/*
 * Maps the id answer with Simple XML, ignoring any child elements, and trims the text before
 * handing it out.
 */
package ru.welsavia.admodule.parse;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The AdFox user id answered by the get-id URL. The code names no element, so the plainest form
 * is read: the text of the root element, e.g. {@code <lpdid>123456</lpdid>}.
 */
@Root(strict = false)
public class Lpdid {

    /**
     * required = false lets an empty root element parse with a null value instead of failing.
     */
    @Text(required = false)
    private String mValue;

    /**
     * Null for a blank answer, so AdManager treats it as a failed request instead of storing it.
     */
    public String getValue() {
        return mValue == null || mValue.trim().isEmpty() ? null : mValue.trim();
    }
}
