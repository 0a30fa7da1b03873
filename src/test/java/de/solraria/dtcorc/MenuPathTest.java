/*
 * Loads the real menu model from the app's resources and checks the path search of
 * DriverPrintoutSequence against it. The search fills an output list, from start node to target,
 * with the nodes in between. A null second argument means no intermediate node. Each test loads a
 * fresh graph, so the changes one test makes do not carry into the next.
 */
package de.solraria.dtcorc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The path search over the menu model that the printout sequence plans with */
@RunWith(RobolectricTestRunner.class)
public class MenuPathTest {

	private MenuStateGraph graph;
	private DriverPrintoutSequence sequence;

	@Before
	public void setUp() {
		graph = new MenuStateGraph(RuntimeEnvironment.getApplication().getResources());
		assertTrue(graph.loadModel());
		// None of the sequence's constructor arguments are needed here. The path search only needs
		// m_stateGraph, which is set directly.
		sequence = new DriverPrintoutSequence(null, null, null);
		sequence.m_stateGraph = graph;
	}

	/**
	 * Each id is written as four uppercase hex digits, so 0x2200 becomes "2200" and a path reads
	 * "0000 0200 2200".
	 */
	private static String ids(List<MenuStateNode> path) {
		StringBuilder sb = new StringBuilder();
		for (MenuStateNode n : path) {
			sb.append(String.format("%04X ", n.getID()));
		}
		return sb.toString().trim();
	}

	private MenuStateNode node(String id) {
		return (MenuStateNode) graph.getMenuState(id);
	}

	@Test
	public void shortestPathsForwardAndBack() {
		List<MenuStateNode> path = new ArrayList<MenuStateNode>();
		sequence.getShortestPath("0000", null, "2200", path);
		assertEquals("0000 0200 1200 2200", ids(path));
		path.clear();
		sequence.getShortestPath("2200", null, "5002", path);
		assertEquals("2200 4000 5002", ids(path));
		path.clear();
		// Going back from 2220 to 0000 passes through F000 before the root.
		sequence.getShortestPathBack("2220", "0000", path);
		assertEquals("2220 1220 0200 F000 0000", ids(path));
		// The successor and predecessor values are the hex values stored on the edges between the
		// nodes.
		assertEquals("BB0105", node("1200").getSuccessorValue(node("1220")));
		assertEquals("BB0107", node("1220").getPredecessorValue(node("0200")));
	}

	@Test
	public void aPathThroughAnIntermediateStateAndSuccessorLookup() {
		List<MenuStateNode> path = new ArrayList<MenuStateNode>();
		// The second argument is a node the path has to pass through, here 0200.
		sequence.getShortestPath("0000", "0200", "0300", path);
		assertEquals("0000 0200 0300", ids(path));
		path.clear();
		sequence.getShortestPath("0000", "0200", "0100", path);
		// 0100 is reached from the root alone, so no path through 0200 ends there
		assertFalse(ids(path).endsWith("0100"));
		// getSuccessor takes the numeric id and returns null when that node is not a direct
		// successor.
		assertEquals(node("1200"), node("0200").getSuccessor(0x1200));
		assertNull(node("0200").getSuccessor(0x0100));
	}

	@Test
	public void disabledMenusAreWalkedAroundThroughAddedLinks() {
		// Once 0300 is disabled, the search avoids it and uses the edge added here from 0200 to
		// 0400.
		node("0300").setIsEnabled(false);
		node("0200").addSuccessor(node("0400"), "BB0105");
		List<MenuStateNode> path = new ArrayList<MenuStateNode>();
		sequence.getShortestPath("0000", null, "2440", path);
		assertEquals("0000 0200 0400 1400 1440 2440", ids(path));
		assertEquals("BB0105", node("0200").getSuccessorValue(node("0400")));
	}
}
