/*
 * Callbacks a caller receives as a sequence progresses, finishes or is cancelled.
 */
package de.solraria.dtcorc;

public interface ISequenceListener {

	public void onEventInfoAccepted();

	public void onSequenceFinished();

	public void onSequenceCancelled();

}
