/*
 * Wraps one Attribute, observes it, and registers a private TypeListener on its TypeView, so that
 * both attribute and type events are passed on to registered AttributeListeners. Attribute updates
 * become name or type notifications. When the Attribute's type no longer matches the held
 * TypeView, a new TypeView is built and the type listener is moved to it. Deletion is one-shot:
 * the first deleted() call notifies each listener and drops it.
 */
package com.ibm.research.testing.whitch.gui.model;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AttributeView implements Observer {
	private static Class cls = AttributeView.class;
	private static final ITracer g_log = RlmTracer
	.getTracer(PluginConstants.PLUGIN_ID);
	private Attribute attribute;
	private TypeView type;

	protected List attributeListeners = new ArrayList();
	/**
	 * Set by the first deleted() call, so later calls, including those from a deleted type, notify
	 * nobody.
	 */
	private boolean deleted = false;
	/**
	 * The single listener this view has on its current type, kept so that it can be unregistered
	 * when the type is switched.
	 */
	private TypeListener typeListener;
	
	public AttributeView(String name, TypeView type){
		attribute = Attribute.getInstance(name,type.getType());
		attribute.addObserver(this);
		this.type = type;
		attributeListeners = new ArrayList();
		typeListener = new DefaultTypeListener();
		type.addTypeListener(typeListener);
	}
	
	/**
	 * Shares the source's Attribute object and TypeView but registers its own observer and type
	 * listener, and starts with no attribute listeners.
	 */
	public AttributeView(AttributeView attributeView){
		String meth_name = "AttributeView";
		attribute = attributeView.getAttribute();
		attribute.addObserver(this);
		g_log.trace(cls, meth_name,String.valueOf(attribute.countObservers()));
		type = attributeView.getType();
		attributeListeners = new ArrayList();
		typeListener = new DefaultTypeListener();
		type.addTypeListener(typeListener);
	}

	public TypeView getType() {
		return type;
	}

	public String getName() {
		return attribute.getName();
	}
	public Attribute getAttribute(){
		return attribute;
	}

	public void addAttributeListener(AttributeListener attributeListener) {
		attributeListeners.add(attributeListener);
	}

	public void removeAttributeListener(AttributeListener attributeListener) {
		// Removes every entry equal to the argument. It walks backwards so that each removal
		// shifts only indices already visited.
		for (int i = attributeListeners.size() - 1; i >= 0; i--) {
			if (attributeListener.equals(attributeListeners.get(i))) {
				attributeListeners.remove(i);
			}
		}
	}

	public void deleted() {
		if (deleted)
			return;
		deleted = true;
		fireAttributeDeleted();
	}
	/**
	 * Moves this view's listener from the old type to the new type.
	 */
	public void setType(TypeView type){
		this.type.removeTypeListener(typeListener);
		// The field is reassigned before the Attribute is told of the new type, so any update()
		// raised by attribute.setType compares against the new TypeView and builds no extra one.
		this.type = type;
		attribute.setType(type.getType());
		typeListener = new DefaultTypeListener();
		type.addTypeListener(typeListener);
	}

	/**
	 * Two views count as equal when they wrap the same-equal Attribute, for example a view and its
	 * copy. This overloads rather than overrides equals(Object), so it applies only where the
	 * argument's static type is AttributeView.
	 */
	public boolean equals(AttributeView attribute) {
		return getAttribute().equals(attribute.getAttribute());
	}

	public String toString() {
		return attribute.toString();
	}

	/**
	 * Relays type events to this view's listeners. Deleting the type deletes this attribute view,
	 * and replacing it moves the view onto the new type.
	 */
	private class DefaultTypeListener implements TypeListener {

		public void TypeValuesChanged(int i) {
			fireTypeModified(i);
		}

		public void TypeNameChanged() {
			fireTypeNameChanged();
		}

		public void TypeDeleted() {
			deleted();

		}

		/**
		 * setType also unregisters the listener from the old type and then registers a fresh one
		 * on newType.
		 */
		public void TypeReplaced(TypeView newType) {
			String meth_name = "TypeReplaced";
			g_log.trace(cls, meth_name,"Attribute got from listener: type replaced");
			//the old type is no longer listened to
			getType().removeTypeListener(typeListener);
			//we are using the new one
			setType(newType);
			
		}

		public void TypeChanged() {
			fireTypeChanged();
		}
	};

	/**
	 * Only name and type change operations are handled; any other argument is ignored.
	 */
	public void update(Observable o, Object arg){
		if(arg instanceof Attribute.NameChangeOperation){
			fireNameChanged();
		}else if(arg instanceof Attribute.TypeChangeOperation){
			// A new TypeView is built only when the Attribute's type is not the one held.
			// After setType both already match.
			if(attribute.getType() != type.getType()){
				type.removeTypeListener(typeListener);
				type = new TypeView(attribute.getType());
				typeListener = new DefaultTypeListener();
				type.addTypeListener(typeListener);
			}
			fireTypeChanged();
		}
	}
	public void fireTypeChanged() {
		for (int i = 0; i < attributeListeners.size(); i++) {
			((AttributeListener) attributeListeners.get(i))
			.attributeTypeChanged();
		}
	}
	
	public void fireNameChanged() {
		for (int i = 0; i < attributeListeners.size(); i++) {
			((AttributeListener) attributeListeners.get(i)).attributeNameChanged();
		}
	}


	/**
	 * Each listener is taken off the list before it is called, so the list ends empty and a
	 * listener that unregisters itself during the callback does not upset the loop.
	 */
	public void fireAttributeDeleted() {
		while (attributeListeners.size() > 0) {
			AttributeListener attributeListener = (AttributeListener) attributeListeners
					.remove(0);
			attributeListener.attributeDeleted();
		}
	}

	public void fireTypeNameChanged() {
		for (int i = 0; i < attributeListeners.size(); i++) {
			((AttributeListener) attributeListeners.get(i))
			.attributeTypeNameChanged();
		}
	}

	/**
	 * Passes on the index received from TypeValuesChanged unchanged.
	 */
	public void fireTypeModified(int i) {
		for (int j = 0; j < attributeListeners.size(); j++) {
			((AttributeListener) attributeListeners.get(j))
			.attributeTypeModified(i);
		}
	}
}
