/*
 * Holds a BirthData created with the request, so callers fill its fields directly.
 */
package report;

import model.BirthData;

public class ReportRequest {
    public BirthData birthData = new BirthData();
}
