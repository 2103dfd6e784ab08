/*
 * Common serializable type for tree entries, each giving a name and its tree text.
 */
package model;

import java.io.Serializable;

public interface File extends Serializable {

	public String getName();

	public String toString(boolean last);

}
