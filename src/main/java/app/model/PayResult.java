package app.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of an Alipay payment (the map the pay call hands back): resultStatus ("9000" =
 * paid), result (the result text) and memo. Keys that are missing leave their field null.
 */
public class PayResult {
	public Map<String, String> rawResult;
	public String resultStatus;
	public String result;
	public String memo;

	public PayResult(Map<String, String> rawResult) {
		this.rawResult = rawResult;
		parseResult();
	}

	/**
	 * Reads resultStatus, result and memo from the map again.
	 */
	public void parseResult() {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	public void parse() {
		parseResult();
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getResultInfo() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
