/*
 * Generic SAX handler that builds objects of a given class by reflection, either a single item or
 * a BaseListInfo of them. An optional begin tag limits parsing to the region after that start tag.
 * The item tag's start creates a new instance, and each child end tag inside an item sets the
 * public field with the child's name, or its replacement from specialTags, to the buffered text.
 * Subclasses reuse sb, list and item, and they can intercept tags before calling this endElement.
 */
package com.ralvitor.http.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.http.info.BaseListInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleXMLHandler<T> extends AbsHandler {
    private static final String TAG = "SimpleXMLHandler";
    protected StringBuilder sb = new StringBuilder();
    private String beginTag;
    private String itemTag;
    private boolean begin = true;
    private boolean isList;
    protected BaseListInfo<T> list;
    protected T item;
    private boolean in_item;
    private Class<? extends T> mC;
    private Map<String, String> specialTags;

    public SimpleXMLHandler(Class<? extends T> itemClass, boolean isList, String itemTag,
            String beginTag, Map<String, String> specialTags) {
        this.isList = isList;
        if (isList) {
            list = new BaseListInfo<T>();
            list.list = new ArrayList<T>();
        }
        this.mC = itemClass;
        this.beginTag = beginTag;
        this.itemTag = itemTag;
        // With no begin tag, parsing is active from the first element; otherwise startElement
        // ignores everything until the begin tag appears.
        begin = TextUtils.isEmpty(beginTag);
        this.specialTags = specialTags;
    }

    public SimpleXMLHandler(Class<? extends T> itemClass, boolean isList, String itemTag) {
        this(itemClass, isList, itemTag, null);
    }

    public SimpleXMLHandler(Class<? extends T> itemClass, boolean isList, String itemTag,
            String beginTag) {
        this(itemClass, isList, itemTag, beginTag, null);
    }

    /**
     * Unchecked, so it can leave SAX callbacks that declare only SAXException; it keeps only the
     * message of the wrapped exception.
     */
    public static class ParserException extends RuntimeException {
        private static final long serialVersionUID = 4892539202582707384L;

        public ParserException(String message) {
            super(message);
        }
    }

    private void handleException(Exception e) {
        throw new ParserException(e.getMessage());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (begin) {
            if (in_item)
                sb.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        if (list != null) {
            // For example, with onceCount 20, a page of 20 items gives hasMore true and a page of
            // 19 gives false.
            list.hasMore = (list.size() >= list.onceCount);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (!begin) {
            if (!localName.equals(beginTag)) {
                return;
            }
            begin = true;
        }
        if (itemTag.equals(localName)) {
            try {
                item = mC.newInstance();
            } catch (Exception e) {
                handleException(e);
            }
            in_item = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (begin) {
            if (beginTag != null && beginTag.equals(localName)) {
                // Closing the begin tag turns parsing off again, so later elements are ignored
                // until the begin tag opens once more.
                begin = false;
            } else if (in_item) {
                if (itemTag.equals(localName)) {
                    if (isList) {
                        list.add(item);
                    }
                    in_item = false;
                } else {
                    // child tags map onto same-named public fields, optionally renamed via specialTags
                    try {
                        if (specialTags != null) {
                            String specFiled = specialTags.get(localName);
                            if (!TextUtils.isEmpty(specFiled)) {
                                localName = specFiled;
                            }
                        }
                        // getField finds only public fields; a String field gets the trimmed text
                        // and any other type is parsed as an int, so "12" sets 12, while "abc" or
                        // an absent field is caught and only logged.
                        Field f = mC.getField(localName);
                        Class type = f.getType();
                        if (String.class == type) {
                            f.set(item, sb.toString().trim());
                        } else {
                            f.setInt(item, Integer.parseInt(sb.toString().trim()));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "FIX ME -> NO FIELD: " + localName + ", IN: " + mC);
                    }
                }
                sb.setLength(0);
            }
        }
    }

    @Override
    public Object getParseredData() {
        // In single-item mode this is the last instance created, or null if the item tag never
        // appeared.
        return isList ? list : item;
    }

}
