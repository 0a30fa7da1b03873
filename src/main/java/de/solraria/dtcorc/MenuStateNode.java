package de.solraria.dtcorc;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Class that reflects single menu state around which tree like structure is build
 * 
 *
 */
public class MenuStateNode extends AbstractMenuState implements
		Comparable<MenuStateNode> {

	/** Reference holding all direct successors of this node that are connected in the GUI */
	private TreeMap<MenuStateNode, String> m_successors;
	
	/** Reference holding all direct predecessors of this node that are connected in the GUI */
	private TreeMap<MenuStateNode, String> m_predecessors;
	
	//Next members are only for traversal through the graph and have no relation to reality
	
	/** Variable signalizing if this node has been visited by the algorithm traversing the graph */
	private boolean m_isNodeVisited;
	
	/**
	 *  Reference to parent in search tree.
	 */
	private MenuStateNode m_parent;
	
	/** Member holding current node state (if it is enabled for execution or not) */
	private boolean m_isEnabled;
	
	/** Member holding distance in nodes from infinite ancestor */
	private int m_distanceFromRoot; 
	
	/**
	 * Constructor. NOTE: should not be used from outside of this file/package
	 *
	 * @param stateID
	 *            - ID of the node
	 */
	public MenuStateNode(int stateID){
		
		// Both maps are keyed through compareTo, so key equality and iteration order go by state
		// ID alone. Two node objects with the same ID count as one key, and iterators yield nodes
		// in ascending ID order.
		m_successors = new TreeMap<MenuStateNode, String>();
		m_predecessors = new TreeMap<MenuStateNode, String>();
		m_isNodeVisited = false;
		m_parent = null;
		m_isEnabled = true;
		m_distanceFromRoot = 0;

		// m_stateID is inherited from AbstractMenuState and is the only field that compareTo and
		// getID use.
		m_stateID = stateID;
	}
	
	@Override
	public int compareTo(MenuStateNode another) {
		
		// This stays 0 only when both IDs are equal. For example, ID 3 against ID 7 gives -1 and
		// ID 7 against ID 3 gives 1.
		int ret = 0;
		
		if (m_stateID > another.getID()){
			
			ret = 1;
		}else if (m_stateID < another.getID()){
			ret = -1;
		}
		
		return ret;
	}
	
	@Override
	public final Integer getID() {
		
		return m_stateID;
	}
	/**
	 * Method for adding predecessors
	 *
	 * @param state
	 *            - label of the node predecessor
	 * @param cmd
	 *            - command for reaching predecessor
	 */
	public void addPredecessor(MenuStateNode state, String cmd) {

		// Adding a node that is already present keeps the first command. A later call with the
		// same ID never replaces it.
		if (!m_predecessors.containsKey(state))
			m_predecessors.put(state, cmd);
	}

	/**
	 * Method for adding successors
	 *
	 * @param state
	 *            - label of the node successor
	 * @param cmd
	 *            - command for reaching successor
	 */
	public void addSuccessor(MenuStateNode state, String cmd) {

		if (!m_successors.containsKey(state))
			m_successors.put(state, cmd);
	}

	/**
	 * Method for querying whether the node contains successors
	 *
	 * @return boolean value - true if the node contains successors, false
	 *         otherwise
	 */
	public boolean containsSuccessors() {
		
		return (!m_successors.isEmpty());
	}

	/**
	 * Method for querying whether the node contains specified successor
	 * 
	 * @param successor
	 * 			- node that is checked if contained in successor list
	 * @return true - if successor is contained <br>
	 * 		   false - if not contained
	 */
	public boolean containsSuccessor(MenuStateNode successor) {

		return m_successors.containsKey(successor);
	}
	
	/**
	 * Method for querying whether the node contains predecessors
	 *
	 * @return boolean value - true if the node contains predecessors, false
	 *         otherwise
	 */
	public boolean containsPredecessors() {
		
		return (!m_predecessors.isEmpty());
	}
	

	/**
	 * Method for getting the successors of a node
	 *
	 * @return iterator with all node successors
	 */
	public Iterator<MenuStateNode> getSuccessorIterator() {

		return m_successors.keySet().iterator();
	}
	
	/**
	 * Method for getting the iterator of the predecessors
	 * of the node
	 * @return  iterator with all predecessors
	 */
	public Iterator<MenuStateNode> getPredecessorIterator(){
		
		return m_predecessors.keySet().iterator();
	}
	
	/**
	 * Method for getting the successor of a node with specified from parameter ID 
	 *
	 * @return MenuStateNode object that represents thesuccessor in the 
	 * 		   node list of a graph 
	 */
	public MenuStateNode getSuccessor(int id) {

		// If no successor has the ID, null is returned.
		MenuStateNode node = null;
		
		Iterator<MenuStateNode> itr = getSuccessorIterator();
		while (itr.hasNext()){
			node = itr.next();
			// getID returns an Integer, which is unboxed here, so the IDs are compared by value
			// and not by reference.
			if (node.getID() == id){
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Method for getting the node value of successor
	 * @param successor - successor for which we want to know the value
	 * @return String containing the node value
	 */
	public String getSuccessorValue(MenuStateNode successor){
		
		// Any node with the same ID finds the entry. The result is null when that node is not a
		// successor.
		return m_successors.get(successor);
	}
	
	/**
	 * Method for getting the node value of predecessor
	 * @param predecessor - predecessor for which we want to know the value
	 * @return String containing the node value
	 */
	public String getPredecessorValue(MenuStateNode predecessor){
		
		return m_predecessors.get(predecessor);
	}
	
	/**
	 * Method that removes successor from list of this node.
	 * 
	 * @param successor
	 * 			- successor that shall be removed from the list
	 */
	public void removeSuccessor(MenuStateNode successor){
		
		// Only this side of the link is removed. The removed node still lists this node as a
		// predecessor until that node is updated too.
		m_successors.remove(successor);
	}
	
	/**
	 * Method for resetting all node members that are used by graph traversal
	 */
	public void resetGraphAttributes() {

		// Only traversal state is cleared. The enabled flag and the successor and predecessor
		// links are kept.
		m_distanceFromRoot = 0;
		m_isNodeVisited = false;
		m_parent = null;
	}

	/**
	 * Method for querying if current node is visited
	 * @return true if the node has been visited, false otherwise
	 */
	public boolean isVisited() {

		return m_isNodeVisited;
	}

	public void setIsVisited(boolean isVisited) {
		m_isNodeVisited = isVisited;
	}

	public int getDistanceFromRoot() {

		return m_distanceFromRoot;
	}

	/**
	 * NOTE that every node is initialized with zero distance, so the distance
	 * is simply incremented without any checks.
	 */
	public void incrementDistanceFromRoot() {

		// The distance is a plain count of increments since the last reset. For example, a reset
		// followed by two increments gives 2.
		m_distanceFromRoot++;
	}

	public MenuStateNode getParent() {

		return m_parent;
	}

	public void setParent(MenuStateNode parent) {
		m_parent = parent;
	}

	public boolean isEnabled() {

		return m_isEnabled;
	}
	
	/**
	 * Method for changing the "enabled" state of this node
	 * @param isEnabled - flag signalizing whether the "enabled" state should be set
	 */
	public void setIsEnabled(boolean isEnabled) {

		m_isEnabled = isEnabled;
	}

}
