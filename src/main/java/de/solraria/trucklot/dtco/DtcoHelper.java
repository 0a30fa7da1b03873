package de.solraria.trucklot.dtco;

/**
 * Helper class for Digital Tachograph (DTCO) Service.
 */

public final class DtcoHelper {

}
