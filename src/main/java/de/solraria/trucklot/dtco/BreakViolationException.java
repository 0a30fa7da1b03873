/*
 * Checked exception that carries an error text, read back with getError, next to integer codes for
 * driving-time limits.
 */
package de.solraria.trucklot.dtco;

public class BreakViolationException extends Exception {
    
    private static final long serialVersionUID = -8787738483265099354L;
    String error;
    
    public final static int CONTINOUS_DRIVING_TIME = 0;
    public final static int DAILY_DRIVING_TIME = 1;
    public final static int DAILY_DRIVING_TIME_OVERLAP = 2;
    public final static int WEEKLY_DRIVING_TIME = 3;
    public final static int PREVIOUS_AND_CURRENT_WEEK = 4;
    
    /**
     * Sets error to unknown but leaves the exception message null, so getMessage and getError
     * differ here.
     */
    public BreakViolationException(){
        error = "unknown";
    }
    
    public BreakViolationException(int err){
        
    }
    
    public BreakViolationException(String err){
        super(err);
        error = err;
    }

    public String getError() {
        return error;
    }
    
}
