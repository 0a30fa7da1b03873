package de.solraria.dtcorc;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a hierarchical model of the menu DTCO. The implementation of this model could be changed as long as it is required eg list, array, binary tree, graph
 * and so on.
 * 
 */
public class MenuStateGraph extends AbstractMenuStateModel {

	private static final String STATE_PREDECESSOR_COUNT_TAG = "pred_count";
	private static final String STATE_ID_TAG = "state_id";
	private static final String STATE_SUCCESSORS_PREFIX_TAG = "suc";
	private static final String STATE_SUCCESSORS_COUNT_TAG = "suc_count";
	private static final String STATE_PREDECESSOR_PREFIX_TAG = "pred";
	private Resources m_appResources = null;

	public MenuStateGraph(Resources resources) {

		// A TreeSet orders states with compareTo. States must be mutually comparable, and one that
		// compares equal to an existing state is not added.
		m_menuStatesList = new TreeSet<AbstractMenuState>();
		m_appResources = resources;
	}

	@Override
	public void addMenuState(AbstractMenuState menuState) {
		m_menuStatesList.add(menuState);
	}

	@Override
	public AbstractMenuState getMenuState(Integer menuStateID) {

		// Linear scan by ID, because the set is ordered by compareTo rather than keyed by ID.
		// Returns null when no ID matches. The cast assumes every entry is a MenuStateNode.
		Iterator<AbstractMenuState> itr = m_menuStatesList.iterator();

		MenuStateNode menuState = null;

		// Find the object which has the given ID
		while (itr.hasNext() && menuState == null) {
			menuState = (MenuStateNode) itr.next();
			// Compare Ids
			if (!(menuState.getID().equals(menuStateID))) {
				menuState = null;
			}
		}
		return menuState;
	}

	@Override
	public AbstractMenuState getMenuState(String menuStateID) {

		// The string is parsed as hex, e.g. "1A" gives 26. Non-hex text throws
		// NumberFormatException.
		return getMenuState(Integer.valueOf(Integer.parseInt(menuStateID, 16)));
	}

	@Override
	public int countMenus() {

		return m_menuStatesList.size();
	}

	@Override
	public void removeMenu(AbstractMenuState menuState) {

		m_menuStatesList.remove(menuState);
	}

	@Override
	public AbstractCollection<AbstractMenuState> getMenuList() {
		return m_menuStatesList;
	}

	@Override
	public Iterator<AbstractMenuState> getIterator() {
		return m_menuStatesList.iterator();
	}

	@Override
	public boolean loadModel() {

		boolean modelIsReady = false;
		
		// Parses only into an empty set. A fresh parse returns true once the whole model is read,
		// and a later call returns true without parsing again, even after a parse exception left
		// a partial set.
		if (m_menuStatesList.size() == 0) {

			// Parses the model XML and creates the menu state graph
			XmlResourceParser parser = m_appResources.getXml(R.xml.menu_state_model_data);

			try {

				MenuStateNode menuState = null;

				int eventType = 0;
				// Skips the START_DOCUMENT event before the loop.
				parser.next();
				eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
						case XmlPullParser.START_TAG: {

							String tagName = parser.getName();

							if (tagName.equalsIgnoreCase(STATE_ID_TAG)) {

								// Gets the state's ID
								String strID = parser.getAttributeValue(0);
								// The first attribute is the hex state ID. A node created earlier
								// as a successor or predecessor is reused, so all links point to
								// one object.
								menuState = (MenuStateNode) getMenuState(Integer.valueOf(Integer.parseInt(strID, 16)));

								if (menuState == null) {
									menuState = new MenuStateNode(Integer.parseInt(strID, 16));
									addMenuState(menuState);
								}

							} else if (tagName.equalsIgnoreCase(STATE_SUCCESSORS_COUNT_TAG)) {
								// Gets the state's successors
								String strSuccCount = parser.getAttributeValue(0);

								// Counts apply to the most recent state_id tag. Before any
								// state_id tag, menuState is still null.
								getSuccessors(parser, menuState, Integer.parseInt(strSuccCount));

							} else if (tagName.equalsIgnoreCase(STATE_PREDECESSOR_COUNT_TAG)) {

								// Gets the state's predecessors
								String strPredCount = parser.getAttributeValue(0);
								getPredecessors(parser, menuState, Integer.parseInt(strPredCount));
							}
							break;
						}
					}

					eventType = parser.next();
				}
				modelIsReady = true;

			} catch (XmlPullParserException e) {

				if (e != null) {
					Log.v(Constants.EXCEPTION_TAG, e.getMessage());
				} else {
					e.printStackTrace();
				}

			} catch (IOException e) {

				if (e != null) {
					Log.v(Constants.EXCEPTION_TAG, e.getMessage());
				} else {
					e.printStackTrace();
				}
			}
			parser.close();
		} else {
			modelIsReady = true;
		}
			return modelIsReady;
	}

	/**
	 * Gets the successors of specified menu
	 * 
	 * @param parser
	 *            the XML parser which knows the structure of the file.
	 * @param menu
	 *            the predecessor node for which the successors should be found.
	 * @param count
	 *            the number of successors.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void getSuccessors(XmlResourceParser parser, MenuStateNode menu, int count) throws XmlPullParserException, IOException {

		int eventType;
		// Every start tag after the count tag decrements count, with or without the prefix. The
		// document must hold at least count further start tags.
		while (count > 0) {

			eventType = parser.next();
			if (XmlPullParser.START_TAG == eventType) {

				MenuStateNode successor = null;
				String tag = parser.getName();

				// Processing Successors
				if (tag.startsWith(STATE_SUCCESSORS_PREFIX_TAG)) {

					// gets the successor state ID
					String successorID = parser.getAttributeValue(null, "name");
					// gets the successor
					successor = (MenuStateNode) getMenuState(Integer.valueOf(Integer.parseInt(successorID, 16)));

					if (successor == null) {
						successor = new MenuStateNode(Integer.parseInt(successorID, 16));
						addMenuState(successor);
					}

					// gets the command ID which is required for transiting to
					// the successor.
					String cmdID = parser.getAttributeValue(null, "buttCmd");
					// adds the successor
					menu.addSuccessor(successor, cmdID);
				}
				count--;
			}
		}
	}

	/**
	 * Gets all predecessors of specified menu
	 * 
	 * @param parser
	 *            the XML parser which knows the structure of the file.
	 * @param menu
	 *            the successors node for which the predecessors should be found.
	 * @param count
	 *            the number of predecessors.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void getPredecessors(XmlResourceParser parser, MenuStateNode menu, int count) throws XmlPullParserException, IOException {

		int eventType;

		while (count > 0) {

			eventType = parser.next();
			if (XmlPullParser.START_TAG == eventType) {

				MenuStateNode predecessor = null;
				String tag = parser.getName();
				// Processing Predecessors
				if (tag.startsWith(STATE_PREDECESSOR_PREFIX_TAG)) {
					// gets the predecessor state ID
					String predecessorID = parser.getAttributeValue(null, "name");
					predecessor = (MenuStateNode) getMenuState(Integer.valueOf(Integer.parseInt(predecessorID, 16)));
					if (predecessor == null) {
						predecessor = new MenuStateNode(Integer.parseInt(predecessorID, 16));
						addMenuState(predecessor);
					}

					// gets the command ID which is required for transiting to
					// the predecessor.
					String cmdID = parser.getAttributeValue(null, "buttCmd");
					// adds the predecessor
					menu.addPredecessor(predecessor, cmdID);
				}
				count--;
			}
		}
	}
}
