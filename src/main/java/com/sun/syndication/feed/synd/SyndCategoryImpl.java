/*
 * A category that keeps its name and taxonomy URI in a wrapped DCSubject, so its getters and
 * setters read and write that subject directly. Same-package code can share one subject through
 * the package-private constructor and getSubject. clone, equals, hashCode and toString all
 * delegate to an ObjectBean.
 */
package com.sun.syndication.feed.synd;

import com.sun.syndication.feed.impl.ObjectBean;
import com.sun.syndication.feed.module.DCSubject;
import com.sun.syndication.feed.module.DCSubjectImpl;

import java.io.Serializable;

/**
 * Category backed by a Dublin Core subject.
 *
 */
public class SyndCategoryImpl implements Serializable, SyndCategory {

    private ObjectBean _objBean;
    private DCSubject  _subject;

    /**
     * Creates a category wrapping the given subject.
     *
     * @param subject the subject holding name and taxonomy URI.
     */
    SyndCategoryImpl(DCSubject subject) {
        // The bean is built on the SyndCategory interface, so its equality, hashing, cloning and
        // printing work from that interface's properties of this object.
        _objBean = new ObjectBean(SyndCategory.class, this);
        // The subject is stored as given without a null check; a null subject makes every getter
        // and setter throw NullPointerException.
        _subject = subject;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        return _objBean.clone();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other) {
        return _objBean.equals(other);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return _objBean.hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return _objBean.toString();
    }

    DCSubject getSubject() {
        return _subject;
    }

    /**
     * Starts with a fresh, empty DCSubjectImpl, so name and taxonomy URI begin as that subject's
     * initial values.
     */
    public SyndCategoryImpl() {
        this(new DCSubjectImpl());
    }

    public String getName() {
        return _subject.getValue();
    }

    public void setName(String name) {
        _subject.setValue(name);
    }

    public String getTaxonomyUri() {
        return _subject.getTaxonomyUri();
    }

    public void setTaxonomyUri(String taxonomyUri) {
        _subject.setTaxonomyUri(taxonomyUri);
    }
}
