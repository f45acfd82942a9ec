package de.evbelor.eibdesk.utils.xml;

import org.xml.sax.Attributes;

/**
 * Receives the parts of a project file read by {@link XMLFileLoader}.
 */
public interface LoaderInterface {

	public void XMLAddFolder(Attributes a);

	public void XMLEndFolder();

	public void XMLAddOffice(Attributes a);

	public void XMLAddElement(Attributes a);

	public void XMLFinishedLoading();
}
