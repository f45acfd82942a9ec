package de.evbelor.login.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The system users of an ep2users document
 */
public class EpSystemUserPool {
	private Document document;
	private EpSystemUser[] users;

	/**
	 * Parses an ep2users document
	 * @param userXml the ep2users XML
	 * @throws JDOMException if the XML cannot be parsed or its root is not ep2users
	 */
	public EpSystemUserPool(InputStream userXml) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		document = builder.build(userXml);
		if (!document.getRootElement().getName().equals("ep2users")){
			throw new JDOMException("Not a user file: " + document.getRootElement().getName());
		}
		List<?> children = document.getRootElement().getChildren("user");
		users = new EpSystemUser[children.size()];
		for (int i = 0; i < users.length; i++){
			users[i] = new EpSystemUser((Element) children.get(i));
		}
	}

	public Document getDocument(){
		return document;
	}

	/** @return the users in document order */
	public EpSystemUser[] getUserArray(){
		return users;
	}

	/**
	 * Stores the pool. The pool cannot store by itself; subclasses override this.
	 * @return false
	 */
	public boolean save(EpSystemUser user){
		return false;
	}
}
