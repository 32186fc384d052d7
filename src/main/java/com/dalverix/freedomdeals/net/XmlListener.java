/*
 * Receives XmlParser's element start and end names, text pieces and parse errors.
 */
package com.dalverix.freedomdeals.net;

public interface XmlListener {
	public void onError(Exception error);
    public void onStartElement(String name);
    public void onEndElement(String name);
    public void onCharacters(String data);
}
