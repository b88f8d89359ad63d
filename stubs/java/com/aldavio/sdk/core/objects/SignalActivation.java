package com.aldavio.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stand-in for a Signal360 SDK record kept in its database (not available): only its id.
 */
@DatabaseTable(tableName = "signal_activations")
public class SignalActivation {

	@DatabaseField(generatedId = true)
	private Long id;

	public Long getId() {
		return id;
	}
}
