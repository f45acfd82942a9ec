/*
 * Keeps a catalogue of group-address elements keyed by integer address, together with titles for
 * 32 main groups and their middle groups. It notifies registered listeners when elements or group
 * titles change. Queries filter the map by the main and middle parts of each element's address and
 * return their results sorted by address. The source URLs and modification time support update
 * checks, which run at most once a minute and are handed to ESFFactory.
 */
package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ESFData {

    public final static String ESF_PATH = "/home/bt1/htdocs/config/data.esf";
    public final static String ESFX_PATH = "/home/bt1/htdocs/config/data.esfx";
    public final static String ESF_HTTP_PATH = "users/bt1/config/data.esf";
    public final static String ESFX_HTTP_PATH = "webif/ESFManager";
    public final static String ESF_EXTENSION = ".esf";
    public final static String ESFX_EXTENSION = ".esfx";

    private String title;
    /**
     * Holds one element per integer address, so adding an element whose address is already present
     * replaces the earlier one.
     */
    private HashMap<Integer, ESFElement> esfMap;
    /**
     * Indexed by main-group number: entries 0–15 get plain titles and 16–31 get "Virtual" titles.
     * Name lookups index this array directly, so a main number outside 0–31 throws
     * ArrayIndexOutOfBoundsException.
     */
    public MainGroup[] mainGroup;
    public final static String[] EIS_TYPES = 
    {"Uncertain (1 Byte)", "Uncertain (2 Byte)", "Uncertain (3 Byte)", "EIS 1 'Switching' (1 Bit)", "EIS 2 'Dimming - control' (4 Bit)", ""}; 
    private ArrayList<EsfDataListener> listener;
    private URL esfxData;
    private URL esfData;
    private long lastModified;
    /**
     * Clock time in milliseconds of the last finished checkUpdate pass; its starting value of 0
     * lets the first call run.
     */
    private long lastUpdateCheck;
    
    /**
     * Empties only the element map; group titles, URLs and listeners are kept.
     */
    public void dispose() {
    	esfMap.clear();
    }

    public ESFData() {
	esfMap = new HashMap<Integer, ESFElement>();
	mainGroup = new MainGroup[]{
		new MainGroup("Maingroup 0", 0),
		new MainGroup("Maingroup 1", 1),
		new MainGroup("Maingroup 2", 2),
		new MainGroup("Maingroup 3", 3),
		new MainGroup("Maingroup 4", 4),
		new MainGroup("Maingroup 5", 5),
		new MainGroup("Maingroup 6", 6),
		new MainGroup("Maingroup 7", 7),
		new MainGroup("Maingroup 8", 8),
		new MainGroup("Maingroup 9", 9),
		new MainGroup("Maingroup 10", 10),
		new MainGroup("Maingroup 11", 11),
		new MainGroup("Maingroup 12", 12),
		new MainGroup("Maingroup 13", 13),
		new MainGroup("Maingroup 14", 14),
		new MainGroup("Maingroup 15", 15),
		new MainGroup("Virtual Maingroup 16", 16),
		new MainGroup("Virtual Maingroup 17", 17),
		new MainGroup("Virtual Maingroup 18", 18),
		new MainGroup("Virtual Maingroup 19", 19),
		new MainGroup("Virtual Maingroup 20", 20),
		new MainGroup("Virtual Maingroup 21", 21),
		new MainGroup("Virtual Maingroup 22", 22),
		new MainGroup("Virtual Maingroup 23", 23),
		new MainGroup("Virtual Maingroup 24", 24),
		new MainGroup("Virtual Maingroup 25", 25),
		new MainGroup("Virtual Maingroup 26", 26),
		new MainGroup("Virtual Maingroup 27", 27),
		new MainGroup("Virtual Maingroup 28", 28),
		new MainGroup("Virtual Maingroup 29", 29),
		new MainGroup("Virtual Maingroup 30", 30),
		new MainGroup("Virtual Maingroup 31", 31)};
	listener = new ArrayList<EsfDataListener>();
	esfxData = null;
	esfData = null;
	lastModified = 0;
	lastUpdateCheck = 0;
    }

    /**
     * Calls the no-argument constructor first, so the map, groups and listener list exist before
     * the URLs are stored.
     */
    public ESFData(URL esfxData, URL esfData) {
	this();
	this.esfxData = esfxData;
	this.esfData = esfData;
    }

    public URL getEsfxData() {
	return esfxData;
    }

    public URL getEsfData() {
	return esfData;
    }

    public void checkUpdate() {
	// Returns when the last check was under a minute ago. With lastUpdateCheck at 100000 ms and
	// the clock at 130000 ms, 100000 > 70000, so nothing happens; at 170000 ms the check runs.
	if(lastUpdateCheck > System.currentTimeMillis()-1000*60) return;
	ESFFactory.checkModified(this);
	// The timestamp is taken after the factory call returns, so the minute counts from the end of
	// the check.
	lastUpdateCheck = System.currentTimeMillis();
    } // checkUpdate

    public void setLastModified(long lastModified) {
	this.lastModified = lastModified;
    }

    public long getLastModified() {
	return lastModified;
    }

    public void clear() {
	esfMap.clear();
    }

    /**
     * Listeners are told only when fireEvent is true, so a caller adding many elements can pass
     * false and call fireDataChanged once at the end.
     */
    public void addElement(ESFElement element, boolean fireEvent) {
	esfMap.put(element.getAddress().getIntAddress(), element);
	if(fireEvent) for(EsfDataListener el : listener) el.esfElementAdded(element);
    } // addElement
    
    /**
     * Removes by address and notifies listeners even when no element was stored at that address.
     */
    public void removeElement(ESFElement element) {
	esfMap.remove(element.getAddress().getIntAddress());	
	for(EsfDataListener el : listener) el.esfElementRemoved(element);
    } // removeElement
    
    public void fireDataChanged() {
	for(EsfDataListener el : listener) el.esfDataChanged();
    } // fireDataChanged

    public void fireElementChanged(ESFElement element) {
	for(EsfDataListener el : listener) el.esfElementChanged(element);
    } // fireElementChanged

    public boolean addressExists(int address) {
	return esfMap.containsKey(address);
    } // addressExists

    public ESFElement getElementByAddress(int address) {
	return esfMap.get(address);
    } // getElementByAddress

    /**
     * @return A sorted copy of all known elements.
     */
    public ArrayList<ESFElement> getElements() {
	// The order comes from ESFElement.compareTo, which compares addresses only.
	ArrayList<ESFElement> retArr = new ArrayList<ESFElement>(esfMap.values());
	Collections.sort(retArr);
	return retArr;
    } // getElements
    
    /**
     * Each of the 32 groups triggers a full scan of the map through getElementsInGroup, so the
     * cost grows with 32 times the element count.
     */
    public MainGroup[] getFilledMainGroups() {
	ArrayList<MainGroup> groupArr = new ArrayList<MainGroup>();
	for(MainGroup info : mainGroup)
	    if(getElementsInGroup(info.index).length>0) groupArr.add(info);
	return groupArr.toArray(new MainGroup[groupArr.size()]);
    } // getFilledMainGroups
    
    /**
     * main must be a valid mainGroup index; only middle groups holding at least one element are
     * returned, in their array order.
     */
    public MiddleGroup[] getFilledMiddleGroups(int main) {
	ArrayList<MiddleGroup> groupArr = new ArrayList<MiddleGroup>();
	for(MiddleGroup info : mainGroup[main].middleGroup)
	    if(getElementsInGroup(main, info.index).length>0) groupArr.add(info);
	return groupArr.toArray(new MiddleGroup[groupArr.size()]);
    } // getFilledMiddleGroups

    /**
     * Scans every element, keeps those whose main part equals main, then sorts them by address.
     */
    public ESFElement[] getElementsInGroup(int main) {
	ArrayList<ESFElement> elementArr = new ArrayList<ESFElement>();
	for(ESFElement ele : esfMap.values())
	    if(ele.getAddress().getMain()==main) elementArr.add(ele);
	Collections.sort(elementArr);
	return elementArr.toArray(new ESFElement[elementArr.size()]);
    }

    public ESFElement[] getElementsInGroup(int main, int middle) {
	ArrayList<ESFElement> elementArr = new ArrayList<ESFElement>();
	for(ESFElement ele : esfMap.values())
	    if(ele.getAddress().getMain()==main && ele.getAddress().getMiddle()==middle) elementArr.add(ele);
	Collections.sort(elementArr);
	return elementArr.toArray(new ESFElement[elementArr.size()]);
    }

    public int getElementCount() {
	return esfMap.size();
    } // getElementCount

    /**
     * Turns the string into the integer key with EIBAddress2.getValidAddress before the map
     * lookup.
     */
    public ESFElement getElementByAddress(String address) {
	return esfMap.get(EIBAddress2.getValidAddress(address));
    } // getElementByAddress

    public void addEsfDataListener(EsfDataListener listen) {
	listener.add(listen);
    } // addEsfDataListener

    public void removeEsfDataListener(EsfDataListener listen) {
	listener.remove(listen);
    } // removeEsfDataListener

    /**
     * A null element yields "" instead of an exception.
     */
    public String getMainName(ESFElement ele) {
	return ele==null ? "" : getMainName(ele.getAddress().getMain());
    } // getMainName(ESFElement)

    public String getMainName(int main) {
	return mainGroup[main].title;
    } // getMainName(int)

    public void setMainName(ESFElement ele, String name, boolean fireEvent) {
	setMainName(ele.getAddress().getMain(), name, fireEvent);
    } // setMainName(ESFElement)

    public void setMainName(int main, String name, boolean fireEvent) {
	// The title is stored whether or not fireEvent is set; only the notification is optional.
	mainGroup[main].title = name;
	if(fireEvent) for(EsfDataListener el : listener) el.esfMainGroupChanged(mainGroup[main]);
    } // setMainName(int)

    public String getMiddleName(ESFElement ele) {
	return ele==null ? "" : getMiddleName(ele.getAddress().getMain(), ele.getAddress().getMiddle());
    } // getMiddleName(ESFElement)

    public String getMiddleName(int main, int middle) {
	return mainGroup[main].middleGroup[middle].title;
    } // getMiddleName(int)

    public void setMiddleName(ESFElement ele, String name, boolean fireEvent) {
	setMiddleName(ele.getAddress().getMain(), ele.getAddress().getMiddle(), name, fireEvent);
    } // setMiddleName(ESFElement)

    public void setMiddleName(int main, int middle, String name, boolean fireEvent) {
	mainGroup[main].middleGroup[middle].title = name;
	if(fireEvent) for(EsfDataListener el : listener) el.esfMiddleGroupChanged(mainGroup[main].middleGroup[middle]);
    } // setMiddleName(int)

    /**
     * Sub names are element titles, so an address with no element yields "".
     */
    public String getSubName(int address) {
	ESFElement ele = getElementByAddress(address);
	return ele==null ? "" : ele.getTitle();
    } // getSubName
   
    public void setTitle(String title) {
	this.title = title;
    } // setTitle

    public String getTitle() {
	return title;
    } // getTitle
    
} // ESFData
