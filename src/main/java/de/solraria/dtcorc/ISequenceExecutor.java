/*
 * Entry point for running one of three printout sequences against a menu model, reporting the
 * outcome as a boolean.
 */
package de.solraria.dtcorc;

public interface ISequenceExecutor {

	public enum SequenceID {

		eSequenceID_Driver24HPrintout, eSequenceID_VehicleDiagramPrintout, eSequenceID_DriverActivitiesPrintout
	}

	public abstract boolean executeSequence(AbstractMenuStateModel menuModel, SequenceID seqID);
}
