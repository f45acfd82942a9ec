/*
 * Shows one configurable element of an Office: move-up, move-down and delete buttons, then a
 * holder panel that displays the current EditorElement. A combo box of factory objects lists eight
 * element kinds; buildInterface fills it and starts with a switch, and the attribute constructor
 * then picks the kind named by an XML type attribute and loads the attributes into it. Clicking
 * the holder asks the owner to show properties, for which getPropertyPanel builds a form with the
 * type combo and every property pair of the current element, and changing the combo there replaces
 * the element. Swapping, selection and XML output all work on currentElement.
 */
package de.evbelor.eibdesk.editor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.esf.ESFData;
import de.evbelor.eibdesk.editor.elements.Editor4BitDimmer;
import de.evbelor.eibdesk.editor.elements.EditorButtonEIS14;
import de.evbelor.eibdesk.editor.elements.EditorDimmer;
import de.evbelor.eibdesk.editor.elements.EditorElement;
import de.evbelor.eibdesk.editor.elements.EditorJalousieMove;
import de.evbelor.eibdesk.editor.elements.EditorJalousieStep;
import de.evbelor.eibdesk.editor.elements.EditorPushButton;
import de.evbelor.eibdesk.editor.elements.EditorSwitch;
import de.evbelor.eibdesk.editor.elements.EditorTemperatur;
import de.evbelor.eibdesk.editor.elements.PropertyPair;
import de.evbelor.eibdesk.utils.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.xml.sax.Attributes;

/**
 * SingleElement of an {@link Office} representation of one element which has to be
 * configured manually
 * 
 */
public class ElementPanel extends JPanel {
	
	/**
	 * the owning office
	 */
	private Office owner;
	/**
	 * the ESF data passed to the elements
	 */
	private ESFData esfData;
	/**
	 * the embedded element
	 */
	private JPanel element;
	/**
	 * the current configuration of this element
	 */
	private EditorElement currentElement;
	/**
	 * flag whether the element is selected
	 */
	private boolean selected = false;
	/**
	 * the property panel
	 */
	private JPanel propertyPanel;
		/*
		 * the element selection combobox
		 */
		private JComboBox typeSelection;
	
	public ElementPanel( Office owner, ESFData esfData )
	{
		// The holder must exist and esfData be set before buildInterface, which adds the holder to
		// the layout and at once builds the first EditorSwitch from esfData.
		this.element = new JPanel( new BorderLayout() );
		this.owner = owner;
		this.esfData = esfData;
		
		buildInterface();

	}
	
	public ElementPanel( Office owner, ESFData esfData, Attributes attrs )
	{
		this.element = new JPanel( new BorderLayout() );
		this.owner = owner;
		this.esfData = esfData;
		
		buildInterface();
		EditorElement e = null;
		
		// The type attribute must parse as an int. Each case selects the combo index whose creator
		// in buildInterface builds the same kind, e.g. Globals.ELEMENT_TEMPERATUR chooses index 3,
		// the fourth creator, which builds EditorTemperatur. This class adds its item listener
		// only in getPropertyPanel, so these selections do not replace the element here.
		switch ( Integer.parseInt( attrs.getValue( "type" ) ) )
		{
		case Globals.ELEMENT_SWITCH:	// Schalter
			e = new EditorSwitch( esfData );
			typeSelection.setSelectedIndex( 0 );
			break;
		case Globals.ELEMENT_TEMPERATUR: // Temperatur
			e = new EditorTemperatur( esfData );
			typeSelection.setSelectedIndex( 3 );
			break;
		case Globals.ELEMENT_JALOUSIEMOVE: // Jalousie Moving
			e = new EditorJalousieMove( esfData );
			typeSelection.setSelectedIndex( 4 );
			break;
		case Globals.ELEMENT_JALOUSIESTEP: // Jalousie Step
			e = new EditorJalousieStep( esfData );
			typeSelection.setSelectedIndex( 5 );
			break;
		case Globals.ELEMENT_DIMMER: // Dimmen (Moving)
			e = new EditorDimmer( esfData );
			typeSelection.setSelectedIndex( 6 );
			break;
		case Globals.ELEMENT_4BIT_DIMMER: // 4Bit Dimmen
			e = new Editor4BitDimmer( esfData );
			typeSelection.setSelectedIndex( 7 );
			break;
		case Globals.ELEMENT_PUSHBUTTON: // Taster
			e = new EditorPushButton( esfData );
			typeSelection.setSelectedIndex( 2 );
			break;
		case Globals.ELEMENT_BUTTON_EIS14:
			e = new EditorButtonEIS14( esfData );
			typeSelection.setSelectedIndex( 1 );
			break;
		}
		
		// The attributes go into the newly built element, which then replaces the default switch
		// from buildInterface.
		e.setAttributes( attrs );
		setElement( e );
		
	}
	
	public void buildInterface()
	{
		// The creators keep a fixed order that the attribute constructor relies on for its
		// indexes; each builds a fresh element from esfData when asked and shows its kind's
		// description as its combo text.
		ElementCreator[] elems = new ElementCreator[] {
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorSwitch( esfData );
					}
					
					public String toString()
					{
						return EditorSwitch.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorButtonEIS14( esfData );
					}
					
					public String toString()
					{
						return EditorButtonEIS14.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorPushButton( esfData );
					}
					
					public String toString()
					{
						return EditorPushButton.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorTemperatur( esfData );
					}
					
					public String toString()
					{
						return EditorTemperatur.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorJalousieMove( esfData );
					}
					
					public String toString()
					{
						return EditorJalousieMove.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorJalousieStep( esfData );
					}
					
					public String toString()
					{
						return EditorJalousieStep.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new EditorDimmer( esfData );
					}
					
					public String toString()
					{
						return EditorDimmer.getDescription();
					}
				},
				new ElementCreator(){
					public EditorElement getElement()
					{
						return new Editor4BitDimmer( esfData );
					}
					
					public String toString()
					{
						return Editor4BitDimmer.getDescription();
					}
				}
		};
		
		typeSelection = new JComboBox( elems );
		
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		
		JPanel updownpanel = new JPanel();
		
		ClassLoader cl = getClass().getClassLoader();
		
		updownpanel.setLayout( new BoxLayout( updownpanel, BoxLayout.Y_AXIS ) );
		JButton up = new JButton( new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/up_default.png" ) ) );
		up.setRolloverIcon(  new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/up_pressed.png" ) ) );
		up.setPressedIcon(  new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/up_pressed.png" ) ) );
		up.setBorder( null );
		up.setToolTipText( Globals.messages.getString( "element_moveup" ) );
		up.setCursor( new Cursor( Cursor.HAND_CURSOR ));
		
		up.addActionListener( new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// swapElements ignores a null neighbour, so the button then does nothing.
				ElementPanel ep = owner.getPreviousElement( ElementPanel.this );
				swapElements( ep );
			}
		});
		
		updownpanel.add( Globals.adoptStyle( up , false ) );
		JButton down = new JButton( new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/down_default.png" ) ) );
		down.setRolloverIcon(  new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/down_pressed.png" ) ) );
		down.setPressedIcon(  new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/down_pressed.png" ) ) );
		down.setBorder( null );
		down.setToolTipText( Globals.messages.getString( "element_movedown" ) );
		down.setCursor( new Cursor( Cursor.HAND_CURSOR ));
		
		down.addActionListener( new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				ElementPanel ep = owner.getNextElement( ElementPanel.this );
				
				swapElements( ep );
			}
		});
		
		updownpanel.add( Globals.adoptStyle( down , false ) );
		
		add( updownpanel );
		
		JButton delete = new JButton( new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/delete_default.png" ) ) );
		delete.setRolloverIcon(  new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/delete_default.png" ) ) );
		delete.setPressedIcon(  new ImageIcon( cl.getResource( "de/evbelor/eibdesk/gfx/icons/delete_pressed.png" ) ) );
		delete.setBorder( null );
		delete.setToolTipText( Globals.messages.getString( "element_delete" ) );
		delete.setCursor( new Cursor( Cursor.HAND_CURSOR ));
		
		delete.addActionListener( new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				
				owner.removeElement(ElementPanel.this);
			}
		});
		
		add( Globals.adoptStyle( delete, false ) );
		
		
		// On the X axis layout the holder comes last, to the right of the buttons.
		add( element );
		
		element.addMouseListener( new MouseListener(){

			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}

			// A click on the holder, not on the buttons, asks the owner to show this panel's
			// properties.
			public void mouseClicked(MouseEvent e) {
				owner.showElementProperties( ElementPanel.this );
			}

			
			
		});
		element.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		
		// Every panel starts as a switch, matching combo index 0.
		setElement( new EditorSwitch( esfData ) );
		// The unselected border uses RGB value 1; setSelect restores the same colour when
		// deselecting.
		setBorder( BorderFactory.createLineBorder( new Color( 1 ) ) );
	}
	
	/**
	 * Exchanges only the displayed elements and their combo boxes with a neighbour; the panels
	 * stay where they are. The combo follows its element so each combo keeps showing the kind of
	 * the element beside it.
	 */
	public void swapElements( ElementPanel ep )
	{
		if ( ep != null )
		{
			EditorElement eleme = ep.getElement();
			ep.setElement( getElement() );
			setElement( eleme );
			
			// the type selection goes with its element
			JComboBox ts = ep.typeSelection;
			ep.typeSelection = typeSelection;
			typeSelection = ts;
			
			// The property view follows the element that was on show: if the neighbour was
			// selected, its former element now sits in this panel, so this panel's properties are
			// shown, and the other way round.
			if ( ep.isSelected() )
			{
				owner.showElementProperties( ElementPanel.this );
			}
			else if ( isSelected() )
			{
				owner.showElementProperties( ep );
			}
		}
	}
	
	public JPanel getPropertyPanel()
	{
		// A new form is built on each call. Column 2 holds labels and column 4 the editors, with
		// 5dlu gaps; each property appends a 5dlu spacer row and a pref row, and cells are
		// addressed by the current row count, so each add lands in the row just appended.
		DefaultFormBuilder dfb = new DefaultFormBuilder( new FormLayout( "5dlu, 50dlu, 5dlu, 100dlu, 5dlu", "5dlu, pref" ) );
		
		// Earlier item listeners are removed so that repeated calls leave one listener; otherwise
		// one combo change would replace the element once per earlier call.
		for ( ItemListener il : typeSelection.getItemListeners() )
		{
			typeSelection.removeItemListener( il );
		}
		
		typeSelection.addItemListener( new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				// A new element is built from the chosen creator, so the old element's settings
				// are dropped, and the owner rebuilds the property form for it.
				setElement( ((ElementCreator)typeSelection.getSelectedItem()).getElement() );
				owner.showElementProperties( ElementPanel.this );
			}
		});
		
		JLabel tmpLabel = new JLabel( "Element-Typ" );
		
		tmpLabel.setToolTipText( "Element-Typ" );
		dfb.add( tmpLabel, new CellConstraints( 2, dfb.getRowCount() ));
		dfb.add( typeSelection, new CellConstraints( 4, dfb.getRowCount()));
		
		
		// Each pair's own component is placed in the form, next to a label that also carries the
		// description as tooltip.
		for ( PropertyPair pp : currentElement.getPropertyPairs() )
		{
			dfb.appendRow( "5dlu" );
			dfb.appendRow( "pref" );
			JLabel tmp = new JLabel( pp.getDesc() );
			tmp.setToolTipText( pp.getDesc() );
			dfb.add( tmp, new CellConstraints( 2, dfb.getRowCount() ));
			dfb.add( pp.getComp(), new CellConstraints( 4, dfb.getRowCount() ));
		}
		
		propertyPanel = dfb.getPanel();
		
		return propertyPanel;
	}
	
	/**
	 * The holder shows exactly one element: it is cleared, the new one added at centre, and
	 * revalidate and repaint make the change visible at once.
	 */
	public void setElement( EditorElement ee )
	{
		this.element.removeAll();
		this.element.add( ee, BorderLayout.CENTER );
		this.element.revalidate();
		this.element.repaint();
		
		currentElement = ee;
	}
	
	public EditorElement getElement()
	{
		return currentElement;
	}
	
	public void setSelect( boolean sel )
	{
		// Only the flag and border change here; showing properties is left to the owner.
		selected = sel;
		
		if ( sel )
		{
			setBorder( BorderFactory.createLineBorder( Color.RED ) );
		}
		else
		{
			setBorder( BorderFactory.createLineBorder( new Color( 1 )) );
		}
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public ArrayList<HashMap<String, String>> getPropertyList()
	{
		// Both this and toXML return what the current element reports, without change.
		return currentElement.getPropertyPairValues();
	}
	
	public String toXML()
	{
		return currentElement.toXML();
	}
	
	abstract class ElementCreator
	{
		public abstract EditorElement getElement();
		public abstract String toString();
	}
}
