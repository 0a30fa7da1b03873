/*
 * Abstract container for menu states. Subclasses create m_menuStatesList, fill it through
 * loadModel or addMenuState, and answer lookups by integer or string ID, counting, removal and
 * iteration.
 */
package de.solraria.dtcorc;

import java.util.AbstractCollection;
import java.util.Iterator;

public abstract class AbstractMenuStateModel {

	protected AbstractCollection<AbstractMenuState> m_menuStatesList;

	public abstract void addMenuState(AbstractMenuState menuState);

	public abstract AbstractMenuState getMenuState(Integer menuStateID);

	public abstract AbstractMenuState getMenuState(String menuStateID);

	public abstract int countMenus();

	public abstract void removeMenu(AbstractMenuState menuState);

	public abstract AbstractCollection<AbstractMenuState> getMenuList();

	public abstract Iterator<AbstractMenuState> getIterator();
	
	public abstract boolean loadModel() ;

}
