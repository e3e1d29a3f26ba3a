package edu.gallavan.smas.timetable.serverfwk;

import java.util.Collection;

/** Definition of a solver parameter.
 */
public class ParameterDefinition {
	private String iCategory;
	private String iName;
	private String iDescription;
	private int iType;
	private String iDefault;
	private Collection iDependencies = null;

	public ParameterDefinition(String category, String name, String description, int type, String defaultValue) {
		iCategory = category;
		iName = name;
		iDescription = description;
		iType = type;
		iDefault = defaultValue;
	}

	public String getName() { return iName; }
	public String getDescription() { return iDescription; }
	public String getCategory() { return iCategory; }
	/** Dependencies (the parameter is shown only when each of them holds), may be null */
	public Collection getDependencies() { return iDependencies; }

	/** The parameter applies only when another parameter has the given value */
	public static class Dependency {
		private String iParameterName;
		private String iParameterValue;

		public Dependency(String parameterName, String parameterValue) {
			iParameterName = parameterName;
			iParameterValue = parameterValue;
		}

		public String getParameterName() { return iParameterName; }
		public String getParameterValue() { return iParameterValue; }
	}
}
