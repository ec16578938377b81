/*
 * Turns a SAX event stream into one GPSData. A longlat element starts a new object, and each of
 * its five child elements sets a flag that lets characters collect its text into a shared buffer.
 * The closing tag hands the trimmed text to the matching setter and empties the buffer. Child
 * elements outside longlat are ignored. The parser must be namespace-aware, because matching uses
 * localName.
 */
package com.ralvitor.util.gps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GPSDataHandler extends DefaultHandler
{
	
	/**
	 * This is true only between the start and end of longlat, and the child flags and the setters
	 * run only while it is set.
	 */
	private boolean in_longlat = false;
	private boolean in_centerlong = false;
	private boolean in_centerlat = false;
	private boolean in_deltalong = false;
	private boolean in_deltalat = false;
	private boolean in_deltaradius = false;
	
	private GPSData gpsDel = new GPSData();
	/**
	 * One element's text can arrive in several characters calls, so the pieces are appended until
	 * the closing tag.
	 */
	private StringBuffer buf = new StringBuffer();
	
	
	
	public GPSData getParsedData()
	{
		return gpsDel;
	}
	
	@Override
	public void startDocument() throws SAXException
	{
	}
	
	@Override
	public void endDocument() throws SAXException
	{
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("longlat")) {
			this.in_longlat = true;
			// A later longlat replaces the earlier result, so getParsedData returns the last block
			// read.
			gpsDel = new GPSData();
		}else if(localName.equals("centerlong"))
		{
			if(this.in_longlat)
			{
				this.in_centerlong = true;
			}
		}else if(localName.equals("centerlat"))
		{
			if(this.in_longlat)
			{
				this.in_centerlat = true;
			}
		}else if(localName.equals("deltalong"))
		{
			if(this.in_longlat)
			{
				this.in_deltalong = true;
			}
		}else if(localName.equals("deltalat"))
		{
			if(this.in_longlat)
			{
				this.in_deltalat = true;
			}
		}else if(localName.equals("deltaradius"))
		{
			if(this.in_longlat)
			{
				this.in_deltaradius = true;
			}
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		if (localName.equals("longlat")) {
			this.in_longlat = false;
		}else if(localName.equals("centerlong"))
		{
			if(this.in_longlat)
			{
				this.gpsDel.setCenterlong(buf.toString().trim());
				buf.setLength(0);
				this.in_centerlong = false;
			}
		}else if(localName.equals("centerlat"))
		{
			if(this.in_longlat)
			{
				this.gpsDel.setCenterlat(buf.toString().trim());
				buf.setLength(0);
				this.in_centerlat = false;
			}
		}else if(localName.equals("deltalong"))
		{
			if(this.in_longlat)
			{
				this.gpsDel.setDeltalong(buf.toString().trim());
				buf.setLength(0);
				this.in_deltalong = false;
			}
		}else if(localName.equals("deltalat"))
		{
			if(this.in_longlat)
			{
				this.gpsDel.setDeltalat(buf.toString().trim());
				buf.setLength(0);
				this.in_deltalat = false;
			}
		}else if(localName.equals("deltaradius"))
		{
			if(this.in_longlat)
			{
				this.gpsDel.setDeltaradius(buf.toString().trim());
				buf.setLength(0);
				this.in_deltaradius = false;
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		if(this.in_centerlong || this.in_centerlat || this.in_deltalong 
				|| this.in_deltalat || this.in_deltaradius)
		{
			// For example, centerlong text delivered as "116." and then "39" becomes "116.39"
			// before it is parsed.
			buf.append(ch, start, length);
		}
	}
}
