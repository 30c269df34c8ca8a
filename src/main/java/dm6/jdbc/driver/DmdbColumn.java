package dm6.jdbc.driver;

/**
 * Describes one column of a result set. All its data and accessors come from DmdbField.
 */
public class DmdbColumn extends DmdbField {

	public DmdbColumn(DmdbConnection conn) {
		super(conn);
	}
}
