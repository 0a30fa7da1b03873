/*
 * Base for a menu state that holds an integer ID field and makes subclasses supply getID.
 */
package de.solraria.dtcorc;

public abstract class AbstractMenuState {

	protected Integer m_stateID;

	public abstract Integer getID();
}
