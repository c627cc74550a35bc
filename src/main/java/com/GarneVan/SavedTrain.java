/*
 * Immutable snapshot of one trains row as PnrDatabase reads it.
 */
package com.GarneVan;

/**
 * One recent train row of PnrDatabase.
 */
public class SavedTrain {
	/**
	 * id is the row's AUTOINCREMENT id; schJson holds the sch_json column, and trainNum and
	 * trainName hold the train_num and train_name columns.
	 */
	private final int id;
	private final String trainNum, trainName, fromStn, toStn, schJson;

	public SavedTrain(int id, String trainNum, String trainName, String fromStn, String toStn, String schJson) {
		this.id = id;
		this.trainNum = trainNum;
		this.trainName = trainName;
		this.fromStn = fromStn;
		this.toStn = toStn;
		this.schJson = schJson;
	}

	public int getId() { return id; }

	public String getTrainNum() { return trainNum; }

	public String getTrainName() { return trainName; }

	public String getFromStn() { return fromStn; }

	public String getToStn() { return toStn; }

	public String getSchJson() { return schJson; }
}
