/*
 * Declares an empty interface for report schedules with no methods.
 */
package no.fenreza.findit.domain;

public interface ReportSchedule {

}
