/*
 * Static helpers that turn raw bytes from the device into display text, unit labels and a screen
 * bitmap, append lines to text files under external storage, and translate between device
 * component codes and spinner positions. Numeric blocks are decoded as an offset-binary reading
 * scaled by a multiplier, a power of 256 and a power of ten, then rounded or truncated for
 * display. setSpinnerSelection and sendValueToAnalyser are mostly inverse tables, with a few
 * spinner positions sharing one device code. Button presses go into a single slot held by
 * ReceivingTask and are only written there while that slot is free.
 */
package com.obdavio.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.Spinner;

import com.obdavio.commands.buttons;
import com.obdavio.fragments.GasComponentsFragment;
import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.tabcomapp.ReceivingTask;
import com.obdavio.utilities.SampleData;
import com.obdavio.variable.variables;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.lang3.ArrayUtils;

public class function {
	
	/**
	 * Folder for files written by TextToFile; created on first write if missing.
	 */
	public static final File root = new File(Environment.getExternalStorageDirectory(), "TabCom");

	/**
	 * Folder for log.txt written by appendLogFile; kept apart from the data folder.
	 */
	public static final File logRoot = new File(Environment.getExternalStorageDirectory(), "TabComLog");




	/**
	 * Result is (aH*256+aL-32768) * (cH*256+cL) / 256^bH / 10^(bL%8), narrowed to float and then
	 * rounded to two places. Example: aH=0x80, aL=0x64, cH=0, cL=1, bH=0, bL=2 gives 100*1/1/100 =
	 * 1.0, so "1.0". Note bL comes before bH in the parameter order. A multiplier of zero gives
	 * "0.0" even for a raw value below the offset, because -0.0 is not less than zero.
	 */
	public static String DoubleDataBlock(byte aH, byte aL, byte bL, byte bH, byte cH, byte cL) {

		// zmienne wartościowe
		double value;

		// zmienne wykorzystywane do obliczeń
		double xl, kk, dp;

		// punkt dziesiętny
		dp = ByteToInt(bL) % 8;

		// mnożymy k
		kk = ByteToInt(cH) * 256 + ByteToInt(cL);

		// mnożnik
		xl = ByteToInt(bH);

		// odejmujemy offset (8000)
		value = (ByteToInt(aH) * 256) + ByteToInt(aL);
		value = value - 32768;

		// dzielenie przez odpowiednią wartość
		value = (float) (value * kk / Math.pow(256, xl) / Math.pow(10, dp));
		String txtBlock;
		// Raw values below 32768 give a negative result and are shown as dashes.
		if (value < 0) txtBlock = "-----";
		else txtBlock = "" + round(value, 2);

		return txtBlock;
	}

	/**
	 * Same formula as DoubleDataBlock, but the result is cast to int, truncating toward zero.
	 * Example: raw 0x8000+1234 with multiplier 1, bH=0 and bL=1 gives 123.4, shown as "123". The
	 * int product value*kk stays within int range, since 32767*65535 and -32768*65535 both fit.
	 */
	public static String IntegerDataBlock(byte aH, byte aL, byte bL, byte bH, byte cH, byte cL) {

		// zmienne wartościowe
		int value;

		// zmienne wykorzystywane do obliczeń
		int xl, kk, dp;

		// punkt dziesiętny
		dp = ByteToInt(bL) % 8;

		// mnożymy k
		kk = ByteToInt(cH) * 256 + ByteToInt(cL);

		// mnożnik
		xl = ByteToInt(bH);

		// odejmujemy offset (8000)
		value = (ByteToInt(aH) * 256) + ByteToInt(aL);
		value = value - 32768;

		// dzielenie przez odpowiednią wartość
		value = (int) (value * kk / Math.pow(256, xl) / Math.pow(10, dp));
		String txtBlock;
		// Small negative results such as -0.5 truncate to 0, so they print "0" rather than dashes.
		if (value < 0) txtBlock = "-----";
		else txtBlock = "" + value;
		return txtBlock;
	}

	/**
	 * Builds exactly eight characters, each byte read unsigned and taken as code point 0 to 255,
	 * in parameter order (bH before bL here, unlike the numeric blocks).
	 */
	public static String TextBlock(byte aH, byte aL, byte bH, byte bL, byte cH, byte cL, byte dH, byte dL) {

		int n1 = ByteToInt(aH);
		int n2 = ByteToInt(aL);
		int n3 = ByteToInt(bH);
		int n4 = ByteToInt(bL);
		int n5 = ByteToInt(cH);
		int n6 = ByteToInt(cL);
		int n7 = ByteToInt(dH);
		int n8 = ByteToInt(dL);

		String txtBlock = "";
		txtBlock += "" + (char) n1 + (char) n2 + (char) n3 + (char) n4 + (char) n5 + (char) n6 + (char) n7 + (char) n8;

		return txtBlock;
	}



	/**
	 * Reads the byte as unsigned, for example (byte)-1 becomes 255.
	 */
	public static int ByteToInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * Element-wise unsigned conversion; an empty input gives an empty array.
	 */
	public static int[] convertToIntArray(byte[] input) {
		int[] ret = new int[input.length];
		for (int i = 0; i < input.length; i++) {
			ret[i] = input[i] & 0xFF;
		}
		return ret;
	}

	/**
	 * Scales by 10^places, rounds half up with Math.round and scales back, for example 3.14159
	 * with 2 places gives 314.159, then 314, then 3.14. A negative places value throws.
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * Removes the listed indices one at a time, wraps the rest in variables.fileHeader and
	 * variables.supplement, decodes it as an image, then flips it.
	 */
	public static Bitmap DeviceScreen(byte[] array, int[] remove_array) {
		// Each removal shifts later bytes left, so every later index refers to the already
		// shortened array. An index out of range makes ArrayUtils.remove throw.
		for (int i = 0; i < remove_array.length; i++) {
			array = ArrayUtils.remove(array, remove_array[i]);
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			outputStream.write(variables.fileHeader);
			outputStream.write(array);
			outputStream.write(variables.supplement);
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] graph = outputStream.toByteArray();
		// BitmapFactory returns null when the bytes cannot be decoded, and the getWidth call below
		// then throws.
		Bitmap bitmap = BitmapFactory.decodeByteArray(graph, 0, graph.length);

		//flip screen pictures
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// A 180 degree rotation followed by a horizontal mirror leaves a net vertical flip: rows
		// are reversed and columns keep their order.
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		Matrix mirrorMatrix = new Matrix();
		mirrorMatrix.postScale(-1, 1);
		Bitmap deviceScreen = Bitmap.createBitmap(rotatedBitmap, 0, 0, w, h, mirrorMatrix, true);
		return deviceScreen;
	}

	/**
	 * Appends to root/filename, creating the folder and file if needed. When value is true, str1
	 * and str2 are written before str3; otherwise only str3. value must not be null, as it is
	 * unboxed.
	 */
	public static void TextToFile(String filename, String str1, String str2, String str3, Boolean value) {
		if (!root.exists()) {
			root.mkdirs(); // this will create folder.
		}
		File f = new File(root, filename); // file path to save
		if (!f.exists())
			createFile(f);
		try {
			// FileWriter in append mode keeps earlier lines; only its constructor can throw
			// IOException here, since PrintWriter does not throw on write errors.
			PrintWriter out = new PrintWriter(new BufferedWriter (new FileWriter(f, true)));
			if (value) {
				out.println(str1);
				out.println(str2);
			}
				out.println(str3);
			// Closing flushes the buffered writer; without it the lines could stay in memory
			// unwritten.
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes parent directories, then an empty file; failures are only printed, so callers go on to
	 * open the file anyway.
	 */
	static void createFile(File f) {
		File parentDir = f.getParentFile();
		try {
			parentDir.mkdirs();
			f.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the source minus its last column and row, then redraws that copy onto itself through
	 * a lighting filter. Sources must be at least 2x2, or the copy would have zero size and
	 * createBitmap would throw.
	 */
	public static Bitmap changeImageColor(Bitmap sourceBitmap, int color) {

		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);

		Paint p = new Paint();

		// The multiply colour scales each RGB channel by the matching channel of color over 255,
		// tinting the image toward color.
		ColorFilter filter = new LightingColorFilter(color, 1);

		p.setColorFilter(filter);

		Canvas canvas = new Canvas(resultBitmap);

		canvas.drawBitmap(resultBitmap, 0, 0, p);

		return resultBitmap;
	}

	/**
	 * Queues the key only when the slot still equals buttons.free, so a pending key is never
	 * overwritten and a press made while it is pending is dropped.
	 */
	public static void SendButton(byte order) {
		if (ReceivingTask.GetKey2Send() == buttons.free) {
			ReceivingTask.SetKey2Send(order);
		}
	}

	/**
	 * Uses the upper five bits (byte / 8), the counterpart of the % 8 split used for decimal
	 * places in the data-block methods. Example: 0x1A is 26, 26/8 = 3, giving " °F". Codes 18 to
	 * 31 match no case and return null.
	 */
	public static String UnitCheck(byte data) {
		String jednostka = null;
		int unit = ByteToInt(data);
		unit = unit / 8;
		switch (unit) {
			case 0:
				jednostka = "ppm";
				break;
			case 1:
				jednostka = "%";
				break;
			case 2:
				jednostka = " \u00B0C";
				break;
			case 3:
				jednostka = " \u00B0F";
				break;
			case 4:
				jednostka = "mg/m3";
				break;
			case 5:
				jednostka = "g/GJ";
				break;
			case 6:
				jednostka = "hPa";
				break;
			case 7:
				jednostka = "Pa";
				break;
			case 8:
				jednostka = "mmH2O";
				break;
			case 9:
				jednostka = "inH2O";
				break;
			case 10:
				jednostka = "m/s";
				break;
			case 11:
				jednostka = "mV";
				break;
			case 12:
				jednostka = "V";
				break;
			case 13:
				jednostka = "mA";
				break;
			case 14:
				jednostka = "A";
				break;
			case 15:
				jednostka = "_";
				break;
			case 16:
				jednostka = "g/m3";
				break;
			case 17:
				jednostka = "l/h";
				break;
		}
		return jednostka;
	}

	//CSV Name
	public static void setText(Boolean option, StringBuilder text,String name,String separator) {
		// Appends the name in double quotes plus the separator, for example "CO"; with ";" as the
		// separator. Inner quotes are not escaped.
		if (option) text.append("\"").append(name).append("\"").append(separator);
	}

	// sets the same value on every sample component
	public static void textValue(String name) {
		// Sets all 45 components first, so the adapter refresh below redraws the list once with
		// every new value.
		SampleData.component1.setValue(name);
		SampleData.component2.setValue(name);
		SampleData.component3.setValue(name);
		SampleData.component4.setValue(name);
		SampleData.component5.setValue(name);
		SampleData.component6.setValue(name);
		SampleData.component7.setValue(name);
		SampleData.component8.setValue(name);
		SampleData.component9.setValue(name);
		SampleData.component10.setValue(name);
		SampleData.component11.setValue(name);
		SampleData.component12.setValue(name);
		SampleData.component13.setValue(name);
		SampleData.component14.setValue(name);
		SampleData.component15.setValue(name);
		SampleData.component16.setValue(name);
		SampleData.component17.setValue(name);
		SampleData.component18.setValue(name);
		SampleData.component19.setValue(name);
		SampleData.component20.setValue(name);
		SampleData.component21.setValue(name);
		SampleData.component22.setValue(name);
		SampleData.component23.setValue(name);
		SampleData.component24.setValue(name);
		SampleData.component25.setValue(name);
		SampleData.component26.setValue(name);
		SampleData.component27.setValue(name);
		SampleData.component28.setValue(name);
		SampleData.component29.setValue(name);
		SampleData.component30.setValue(name);
		SampleData.component31.setValue(name);
		SampleData.component32.setValue(name);
		SampleData.component33.setValue(name);
		SampleData.component34.setValue(name);
		SampleData.component35.setValue(name);
		SampleData.component36.setValue(name);
		SampleData.component37.setValue(name);
		SampleData.component38.setValue(name);
		SampleData.component39.setValue(name);
		SampleData.component40.setValue(name);
		SampleData.component41.setValue(name);
		SampleData.component42.setValue(name);
		SampleData.component43.setValue(name);
		SampleData.component44.setValue(name);
		SampleData.component45.setValue(name);
		GasComponentsFragment.mAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the entry to logRoot/log.txt, followed by a separator line that divides entries.
	 */
	public static void appendLogFile(String error) {
		if (!logRoot.exists()) {
			logRoot.mkdirs();
		}
		File f = new File(logRoot, "log.txt");
		if (!f.exists())
			createFile(f);
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter (new FileWriter(f, true)));
			out.println(error);
			out.println("- * ----- * -");
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a device component code to a spinner position. Codes 64 and 255, and any unlisted code,
	 * map to 0. Example: 7 maps to 45, and sendValueToAnalyser(45) returns 7.
	 */
	public static int setSpinnerSelection(int number) {
		int zmienna;
		switch (number) {
			case 64:
				zmienna = 0;
				break;
			case 0:
				zmienna = 1;
				break;
			case 1:
				zmienna = 2;
				break;
			case 2:
				zmienna = 16;
				break;
			case 3:
				zmienna = 17;
				break;
			case 4:
				zmienna = 18;
				break;
			case 5:
				zmienna = 19;
				break;
			case 6:
				zmienna = 20;
				break;
			case 7:
				zmienna = 45;
				break;
			case 8:
				zmienna = 25;
				break;
			case 9:
				zmienna = 26;
				break;
			case 10:
				zmienna = 27;
				break;
			case 11:
				zmienna = 28;
				break;
			case 12:
				zmienna = 29;
				break;
			case 13:
				zmienna = 24;
				break;
			case 14:
				zmienna = 32;
				break;
			case 15:
				zmienna = 33;
				break;
			case 16:
				zmienna = 34;
				break;
			case 17:
				zmienna = 35;
				break;
			case 18:
				zmienna = 36;
				break;
			case 19:
				zmienna = 37;
				break;
			case 48:
				// Codes 48, 49 and 50 each have two spinner positions; GasComponentsFragment.v21
				// picks the first (21, 30, 38) or the second (23, 31, 39).
				if (GasComponentsFragment.v21)
					zmienna = 21;
				else
					zmienna = 23;
				break;
			case 49:
				if (GasComponentsFragment.v21)
					zmienna = 30;
				else
					zmienna = 31;
				break;
			case 50:
				if (GasComponentsFragment.v21)
					zmienna = 38;
				else
					zmienna = 39;
				break;
			case 255:
				zmienna = 0;
				break;
			case 39:
				zmienna = 6;
				break;
			case 40:
				zmienna = 7;
				break;
			case 44:
				zmienna = 42;
				break;
			case 45:
				zmienna = 43;
				break;
			case 35:
				zmienna = 15;
				break;
			case 36:
				zmienna = 4;
				break;
			case 37:
				zmienna = 5;
				break;
			case 42:
				zmienna = 22;
				break;
			case 52:
				zmienna = 8;
				break;
			case 27:
				zmienna = 9;
				break;
			case 28:
				zmienna = 10;
				break;
			case 29:
				zmienna = 11;
				break;
			case 30:
				zmienna = 12;
				break;
			case 31:
				zmienna = 13;
				break;
			case 32:
				zmienna = 14;
				break;
			case 33:
				zmienna = 40;
				break;
			case 34:
				zmienna = 41;
				break;
			case 43:
				zmienna = 3;
				break;
			case 46:
				zmienna = 44;
				break;
			default:
				zmienna = 0;
				break;
		}
		return zmienna;
	}

	/**
	 * Loads the stored value and selects it on the spinner. Values 0 to 45 pass through unchanged
	 * and anything else selects 0, so the switch acts as a range check.
	 */
	public static void loadSpValue(String sp,Spinner spinner) {
		int spValue = MainActivity.loadValue(sp);
		int zmienna = 0;
		switch (spValue) {
			case 0:
				zmienna = 0;
				break;
			case 1:
				zmienna = 1;
				break;
			case 2:
				zmienna = 2;
				break;
			case 3:
				zmienna = 3;
				break;
			case 4:
				zmienna = 4;
				break;
			case 5:
				zmienna = 5;
				break;
			case 6:
				zmienna = 6;
				break;
			case 7:
				zmienna = 7;
				break;
			case 8:
				zmienna = 8;
				break;
			case 9:
				zmienna = 9;
				break;
			case 10:
				zmienna = 10;
				break;
			case 11:
				zmienna = 11;
				break;
			case 12:
				zmienna = 12;
				break;
			case 13:
				zmienna = 13;
				break;
			case 14:
				zmienna = 14;
				break;
			case 15:
				zmienna = 15;
				break;
			case 16:
				zmienna = 16;
				break;
			case 17:
				zmienna = 17;
				break;
			case 18:
				zmienna = 18;
				break;
			case 19:
				zmienna = 19;
				break;
			case 20:
				zmienna = 20;
				break;
			case 21:
				zmienna = 21;
				break;
			case 22:
				zmienna = 22;
				break;
			case 23:
				zmienna = 23;
				break;
			case 24:
				zmienna = 24;
				break;
			case 25:
				zmienna = 25;
				break;
			case 26:
				zmienna = 26;
				break;
			case 27:
				zmienna = 27;
				break;
			case 28:
				zmienna = 28;
				break;
			case 29:
				zmienna = 29;
				break;
			case 30:
				zmienna = 30;
				break;
			case 31:
				zmienna = 31;
				break;
			case 32:
				zmienna = 32;
				break;
			case 33:
				zmienna = 33;
				break;
			case 34:
				zmienna = 34;
				break;
			case 35:
				zmienna = 35;
				break;
			case 36:
				zmienna = 36;
				break;
			case 37:
				zmienna = 37;
				break;
			case 38:
				zmienna = 38;
				break;
			case 39:
				zmienna = 39;
				break;
			case 40:
				zmienna = 40;
				break;
			case 41:
				zmienna = 41;
				break;
			case 42:
				zmienna = 42;
				break;
			case 43:
				zmienna = 43;
				break;
			case 44:
				zmienna = 44;
				break;
			case 45:
				zmienna = 45;
				break;
			default:
				zmienna = 0;
				break;
		}
		spinner.setSelection(zmienna);
	}

	/**
	 * Reverse of setSpinnerSelection: turns a spinner position into the code to send. Positions 21
	 * and 23 both give 48, 30 and 31 give 49, and 38 and 39 give 50. Unknown positions give 64,
	 * which setSpinnerSelection maps back to position 0. Every code is below 128, so the byte
	 * stays positive.
	 */
	public static byte sendValueToAnalyser(int sp) {
		byte zmienna = 64;
		switch (sp) {
			case 0:
				zmienna = 64;
				break;
			case 1:
				zmienna = 0;
				break;
			case 2:
				zmienna = 1;
				break;
			case 3:
				zmienna = 43;
				break;
			case 4:
				zmienna = 36;
				break;
			case 5:
				zmienna = 37;
				break;
			case 6:
				zmienna = 39;
				break;
			case 7:
				zmienna = 40;
				break;
			case 8:
				zmienna = 52;
				break;
			case 9:
				zmienna = 27;
				break;
			case 10:
				zmienna = 28;
				break;
			case 11:
				zmienna = 29;
				break;
			case 12:
				zmienna = 30;
				break;
			case 13:
				zmienna = 31;
				break;
			case 14:
				zmienna = 32;
				break;
			case 15:
				zmienna = 35;
				break;
			case 16:
				zmienna = 2;
				break;
			case 17:
				zmienna = 3;
				break;
			case 18:
				zmienna = 4;
				break;
			case 19:
				zmienna = 5;
				break;
			case 20:
				zmienna = 6;
				break;
			case 21:
				zmienna = 48;
				break;
			case 22:
				zmienna = 42;
				break;
			case 23:
				zmienna = 48;
				break;
			case 24:
				zmienna = 13;
				break;
			case 25:
				zmienna = 8;
				break;
			case 26:
				zmienna = 9;
				break;
			case 27:
				zmienna = 10;
				break;
			case 28:
				zmienna = 11;
				break;
			case 29:
				zmienna = 12;
				break;
			case 30:
				zmienna = 49;
				break;
			case 31:
				zmienna = 49;
				break;
			case 32:
				zmienna = 14;
				break;
			case 33:
				zmienna = 15;
				break;
			case 34:
				zmienna = 16;
				break;
			case 35:
				zmienna = 17;
				break;
			case 36:
				zmienna = 18;
				break;
			case 37:
				zmienna = 19;
				break;
			case 38:
				zmienna = 50;
				break;
			case 39:
				zmienna = 50;
				break;
			case 40:
				zmienna = 33;
				break;
			case 41:
				zmienna = 34;
				break;
			case 42:
				zmienna = 44;
				break;
			case 43:
				zmienna = 45;
				break;
			case 44:
				zmienna = 46;
				break;
			case 45:
				zmienna = 7;
				break;
			default:
				zmienna = 64;
				break;
		}
		return zmienna;
	}
}
