/*
 * Wraps a native library of Windows mixer and MCI functions in static methods, and adds Java
 * helpers that list devices, find a device index by loose name matching and make an output device
 * the default. Init must run before any native method because it loads the library; if loading
 * fails, it sets Main.linkedLib to false instead of throwing. The name-lookup methods read names
 * through the native calls, normalize them and return an index. setDefaultOutputDeviceByName
 * passes that index either to the native preferred-device setter or, on Vista and later, to an
 * external program run repeatedly. The volume helpers convert between a 0..65535 range and
 * percent.
 */
package com.zalbetor.winmixer;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;

import java.util.ArrayList;
import java.util.prefs.Preferences;

public class Winmm {
	
	/**
	 * Source component types form a block starting at 0x1000 and destination types start at 0;
	 * each LAST constant equals the final real type in its block.
	 */
	public static final int MIXERLINE_COMPONENTTYPE_SRC_FIRST        =0x00001000;
	public static final int MIXERLINE_COMPONENTTYPE_SRC_UNDEFINED = (MIXERLINE_COMPONENTTYPE_SRC_FIRST+0);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_DIGITAL   = (MIXERLINE_COMPONENTTYPE_SRC_FIRST+1);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_LINE       =(MIXERLINE_COMPONENTTYPE_SRC_FIRST+2);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_MICROPHONE =(MIXERLINE_COMPONENTTYPE_SRC_FIRST+3);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_SYNTHESIZER=(MIXERLINE_COMPONENTTYPE_SRC_FIRST+4);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_COMPACTDISC =(MIXERLINE_COMPONENTTYPE_SRC_FIRST+5);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_TELEPHONE  = (MIXERLINE_COMPONENTTYPE_SRC_FIRST+6);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_PCSPEAKER  = (MIXERLINE_COMPONENTTYPE_SRC_FIRST+7);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_WAVEOUT   = (MIXERLINE_COMPONENTTYPE_SRC_FIRST+8);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_AUXILIARY  =(MIXERLINE_COMPONENTTYPE_SRC_FIRST+9);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_ANALOG    = (MIXERLINE_COMPONENTTYPE_SRC_FIRST+10);
	public static final int MIXERLINE_COMPONENTTYPE_SRC_LAST        =(MIXERLINE_COMPONENTTYPE_SRC_FIRST+10);
	
	public static final int MIXERLINE_COMPONENTTYPE_DST_FIRST       =0x00000000;
	public static final int MIXERLINE_COMPONENTTYPE_DST_UNDEFINED   = (MIXERLINE_COMPONENTTYPE_DST_FIRST+0);
	public static final int MIXERLINE_COMPONENTTYPE_DST_DIGITAL    =  (MIXERLINE_COMPONENTTYPE_DST_FIRST+1);
	public static final int MIXERLINE_COMPONENTTYPE_DST_LINE        = (MIXERLINE_COMPONENTTYPE_DST_FIRST+2);
	public static final int MIXERLINE_COMPONENTTYPE_DST_MONITOR    =  (MIXERLINE_COMPONENTTYPE_DST_FIRST+3);
	public static final int MIXERLINE_COMPONENTTYPE_DST_SPEAKERS   =  (MIXERLINE_COMPONENTTYPE_DST_FIRST+4);
	public static final int MIXERLINE_COMPONENTTYPE_DST_HEADPHONES  = (MIXERLINE_COMPONENTTYPE_DST_FIRST+5);
	public static final int MIXERLINE_COMPONENTTYPE_DST_TELEPHONE   = (MIXERLINE_COMPONENTTYPE_DST_FIRST+6);
	public static final int MIXERLINE_COMPONENTTYPE_DST_WAVEIN      = (MIXERLINE_COMPONENTTYPE_DST_FIRST+7);
	public static final int MIXERLINE_COMPONENTTYPE_DST_VOICEIN     = (MIXERLINE_COMPONENTTYPE_DST_FIRST+8);
	public static final int MIXERLINE_COMPONENTTYPE_DST_LAST       =  (MIXERLINE_COMPONENTTYPE_DST_FIRST+8);
	
	
	/**
	 * Only destination types get a name; source types, DST_UNDEFINED and unknown values keep
	 * "UNDEFINED". Example: 4 gives "SPEAKERS", while 0x1003 (microphone) gives "UNDEFINED".
	 */
	public static String componentTypeToString(int tip)
	{
		String tpp="UNDEFINED";
		
		switch (tip)
		{
			case MIXERLINE_COMPONENTTYPE_DST_DIGITAL: tpp="DIGITAL";break;
			case MIXERLINE_COMPONENTTYPE_DST_LINE: tpp="LINE";break;
			case MIXERLINE_COMPONENTTYPE_DST_MONITOR: tpp="MONITOR";break;
			case MIXERLINE_COMPONENTTYPE_DST_SPEAKERS: tpp="SPEAKERS";break;
			case MIXERLINE_COMPONENTTYPE_DST_HEADPHONES: tpp="HEADPHONES";break;
			case MIXERLINE_COMPONENTTYPE_DST_TELEPHONE: tpp="TELEPHONE";break;
			case MIXERLINE_COMPONENTTYPE_DST_WAVEIN: tpp="WAVEIN";break;
			case MIXERLINE_COMPONENTTYPE_DST_VOICEIN: tpp="VOICEIN";break;				
		}
		return tpp;
	}
	
	/**
	 * A missing library is caught as UnsatisfiedLinkError and recorded in Main.linkedLib rather
	 * than rethrown, so each later native call throws UnsatisfiedLinkError at the point of use.
	 */
	public static void Init()
	{
		try {
		System.loadLibrary("backsound");
		}
		catch (UnsatisfiedLinkError  error)
		{
			Main.linkedLib=false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * These are native entry points bound by the library that Init loads; input and output indexes
	 * are counted separately from the mixer device indexes used by getDeviceIDName.
	 */
	public static native int getDevicesNum();
	public static native int getInputDevicesNum();
	public static native int getOutputDevicesNum();
	public static native String getInputDeviceIDName(int index);
	public static native String getOutputDeviceIDName(int index);
	public static native int getPrefferedInputDevice();
	public static native int getPrefferedOutputDevice();
	public static native int setPrefferedInputDevice(int deviceID);
	public static native int setPrefferedOutputDevice(int deviceID);
	public static native String mciSendStringWithReply(String command);
	public static native int mciSendString(String command);
	
	public static native String getDeviceIDName(int deviceID);
	public static native int getDeviceIDControlsNum(int deviceID);
	public static native int getDeviceIDType(int deviceID);
	public static native int getDeviceIDMuteStatus(int deviceID);
	public static native int getDeviceIDVolumeStatus(int deviceID);
	public static native int setDeviceIDMuteStatus(int deviceID,int status);
	public static native int setDeviceIDVolumeStatus(int deviceID,int volume);
	public static native String getMachineID();
	
	/**
	 * This is a manual check. It prints the Windows version first because that needs no native
	 * code, then forces index 1 as preferred input and output, lists both device sets and tries
	 * switching output by name.
	 */
	public static void main(String[] args) {
		System.out.println("WV:"+Winmm.getWindowsVersion());
		
		Init();

		System.out.println(setPrefferedInputDevice(1));
		System.out.println(setPrefferedOutputDevice(1));
		
		System.out.println("INPUT:");
		System.out.println("PREFFERED:" + getPrefferedInputDevice());
		for(int i=0;i<getInputDevicesNum();i++)
		{
			System.out.println(i + ": " + getInputDeviceIDName(i));
		}
		System.out.println("OUTPUT:");
		System.out.println("PREFFERED:" + getPrefferedOutputDevice());
		for(int i=0;i<getOutputDevicesNum();i++)
		{
			System.out.println(i + ": " + getOutputDeviceIDName(i));
		}	
		
		System.out.println(setDefaultOutputDeviceByName("speakers (audiobox usb audio)"));
	} //Main



	/**
	 * Launched by setDefaultOutputDeviceForVistaAndUp with a device number as its only argument;
	 * Runtime.exec resolves it from the working directory or the path.
	 */
	public static final String DEFAULT_SOUND_EXECUTOR="soundcontroller.exe";
	
	/**
	 * Collects every mixer device name and swaps the first entry equal to name into slot 0, moving
	 * the old first entry into the freed slot. Example: [A,B,C] with "C" becomes [C,B,A]. An
	 * unmatched name leaves the order unchanged, and zero devices gives null rather than an empty
	 * array.
	 */
	public static String[] getAllDevicesWithFavourite(String name)
	{
		String[] rez=null;
		ArrayList<String> itms=new ArrayList<String>();
		
		int maxdev=Winmm.getDevicesNum();
		for (int i=0;i<maxdev;i++)
		{
			itms.add(Winmm.getDeviceIDName(i));
		} //for i		
		
		if (itms.size()>0)
		{
			//swap specific configuration device:
			if (itms.contains(name))
			{
				int idx=itms.indexOf(name);
				if (idx>=0 && idx<itms.size())
				{
					itms.set(idx,itms.get(0));
					itms.set(0,name);
				}
			}
			
			rez=new String[itms.size()];
			for (int i=0;i<itms.size();i++)
			{
				rez[i]=itms.get(i);
			} //for i
		} //if count >0		
		
		return rez;
	} //getAllDevicesWithFavourite
	
	/**
	 * Same collection without reordering; it also returns null when the device count is zero or
	 * negative.
	 */
	public static String[] getAllDevices()
	{
		String[] rez=null;
		ArrayList<String> itms=new ArrayList<String>();
		
		int maxdev=Winmm.getDevicesNum();
		for (int i=0;i<maxdev;i++)
		{
			itms.add(Winmm.getDeviceIDName(i));
		} //for i		
		
		if (itms.size()>0)
		{

			
			rez=new String[itms.size()];
			for (int i=0;i<itms.size();i++)
			{
				rez[i]=itms.get(i);
			} //for i
		} //if count >0		
		
		return rez;
	} //getAllDevices	
	
	
	/**
	 * Returns device ID 
	 *
	 *@param nm description of sound card
	 */
	public static int getDeviceIDByName(String nm)
	{
		int rez=-1;
		if (nm==null || nm.equals(""))
			return -1;
		
		// nameF comes from the original description before spaces are stripped, and is compared
		// case-insensitively with each space-stripped device name.
		String nameF=Tools.getSoundCardNameFromDescription(nm);
		
		String[] devs=getAllDevices();
		// Both sides lose spaces and are lowercased, so "Speakers (USB)" equals "speakers(usb)".
		// For each device in turn, the code tries an exact match, then device-contains-query, then
		// query-contains-device, then nameF. The first device passing any test wins, so an earlier
		// partial match beats a later exact one. Example: "speakers" against ["USB
		// Speakers","Speakers"] returns 0.
		nm=nm.replace(" ", "");
		nm=nm.toLowerCase();
		if (devs!=null && devs.length>0)
		{
			for (int i=0;i<devs.length;i++)
			{
				String vl=devs[i].replace(" ", "");
				vl=vl.toLowerCase();
				if (vl.equals(nm))
				{
					rez= i;
					return rez;
				}
				else
				if (vl.contains(nm))
				{
					rez= i;
					return rez;
				}
				else
				if (nm.contains(vl))
				{
					rez= i;
					return rez;
				}	
				
				if (vl.equalsIgnoreCase(nameF))
				{
					rez= i;
					return rez;
				}								
			}
		}
		return rez;
	}
	
	/**
	 * Applies the same matching to the input device list and returns -1 when there are none; the
	 * result uses input-device numbering, not mixer numbering.
	 */
	public static int getInputDeviceIDByName(String nm)
	{
		int rez=-1;
		if (nm==null || nm.equals(""))
			return -1;
		
		String nameF=Tools.getSoundCardNameFromDescription(nm);
		
		int max=Winmm.getInputDevicesNum();
		if (max<1) return -1;
		String[] devs=new String[max];
		for (int i=0;i<max;i++) 
		{
			devs[i]=Winmm.getInputDeviceIDName(i);
		} //for i
		nm=nm.replace(" ", "");
		nm=nm.toLowerCase();
		if (devs!=null && devs.length>0)
		{
			for (int i=0;i<devs.length;i++)
			{
				String vl=devs[i].replace(" ", "");
				vl=vl.toLowerCase();
				if (vl.equals(nm))
				{
					rez= i;
					return rez;
				}
				else
				if (vl.indexOf(nm)!=-1)
				{
					rez= i;
					return rez;
				}
				else
				if (nm.indexOf(vl)!=-1)
				{
					rez= i;
					return rez;
				}	
				
				if (vl.equalsIgnoreCase(nameF))
				{
					rez= i;
					return rez;
				}					
			}
		}
		
		return rez;
	} //getInputDeviceIDByName
	
	
	/**
	 * Output counterpart; the index follows getOutputDeviceIDName numbering, which the
	 * preferred-output setter and the Vista setter both expect.
	 */
	public static int getOutputDeviceIDByName(String nm)
	{
		int rez=-1;
		if (nm==null || nm.equals(""))
			return -1;
		
		String nameF=Tools.getSoundCardNameFromDescription(nm);
		
		int max=Winmm.getOutputDevicesNum();
		if (max<1) return -1;
		String[] devs=new String[max];
		for (int i=0;i<max;i++) 
		{
			devs[i]=Winmm.getOutputDeviceIDName(i);
		} //for i
		nm=nm.replace(" ", "");
		nm=nm.toLowerCase();
		if (devs!=null && devs.length>0)
		{
			for (int i=0;i<devs.length;i++)
			{
				String vl=devs[i].replace(" ", "");
				vl=vl.toLowerCase();
				if (vl.equals(nm))
				{
					rez= i;
					return rez;
				}
				else
				if (vl.indexOf(nm)!=-1)
				{
					rez= i;
					return rez;
				}
				else
				if (nm.indexOf(vl)!=-1)
				{
					rez= i;
					return rez;
				}	
				
				if (vl.equalsIgnoreCase(nameF))
				{
					rez= i;
					return rez;
				}					
			}
		}
		
		return rez;
	} //getOutputDeviceIDByName	
	
	/**
	 * Keeps mixer devices whose destination type is WAVEIN or LINE. A link error or any exception
	 * is printed and gives null, as does an empty result.
	 */
	public static String[] getInputDevices()
	{
		String[] rez=null;
		
		try {
		
		ArrayList<String> itms=new ArrayList<String>();
		
		int maxdev=Winmm.getDevicesNum();
		for (int i=0;i<maxdev;i++)
		{
			int tip=Winmm.getDeviceIDType(i);
			if (tip==Winmm.MIXERLINE_COMPONENTTYPE_DST_WAVEIN ||
				tip==Winmm.MIXERLINE_COMPONENTTYPE_DST_LINE	)
			{
				itms.add(Winmm.getDeviceIDName(i));
			}
		} //for i
		
		
		if (itms.size()>0)
		{
			rez=new String[itms.size()];
			for (int i=0;i<itms.size();i++)
			{
				rez[i]=itms.get(i);
			}
		}
		
		
		} //try
		catch (UnsatisfiedLinkError  error)
		{
			error.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rez;
	} //getInputDevices
	
	public static int getVolumeValueScaledToPercent(int val)
	{
		// Integer division truncates, so 65535 gives 100 and 32767 gives 49.
		return val*100/65535;
	}
	public static int getVolumeValueScaledFromPercent(int val)
	{
		// 50 gives 32767, since 3276750/100 truncates.
		return val*65535/100;
	}
	
	/**
	 * Returns 0 unless sun.desktop is "windows". Otherwise it checks os.name substrings in this
	 * order: " nt"=1, "2000"=2, "xp"=3, "vista"=4, " 7"=5, " 8"=6. For example, "windows 7" gives
	 * 5, and a name matching none, such as "windows 10", gives 0, which
	 * setDefaultOutputDeviceByName treats like a pre-Vista system.
	 */
	public static int getWindowsVersion()
	{
		int rez=0;
		
        System.out.println("sun.desktop:"+System.getProperty("sun.desktop", "").toLowerCase());
		if (System.getProperty("sun.desktop", "").toLowerCase().equals("windows"))
		{
			String osname=System.getProperty("os.name").toLowerCase();
			if (osname!=null)

			{
				if (osname.indexOf(" nt")!=-1)
					rez=1; 
				else
				if (osname.indexOf("2000")!=-1)
					rez=2;
				else
				if (osname.indexOf("xp")!=-1)
					rez=3;
				else
				if (osname.indexOf("vista")!=-1)
					rez=4;
				else
				if (osname.indexOf(" 7")!=-1)
					rez=5;
				else
				if (osname.indexOf(" 8")!=-1)
					rez=6;
				
			}
	        System.out.println("os.name:"+osname);
		}
		return rez;
	} //getWindowsVersion
	
	public static int setDefaultOutputDeviceForVistaAndUp(int devID)
	{
		int rez=-1;
		
		// Index 0 and out-of-range indexes skip the work and return -1. The name is captured first
		// because the cycling below changes which device sits at each index.
		if (devID>0 && devID<getOutputDevicesNum())
		{
			String devName=getOutputDeviceIDName(devID);
			System.out.println("Output device ID name detected for win7: "+devName);
			if (devName!=null && devName.length()>1)
			{
				// cycle the default device until the wanted one shows up as device 0
				for (int i=0;i<=getOutputDevicesNum();i++)
				{
					try
					{
					// Runs the program once for each i from 0 through the device count inclusive,
					// and waits for it to exit before checking.
					Process p = Runtime.getRuntime().exec(DEFAULT_SOUND_EXECUTOR+" " + Integer.toString(i));
					p.waitFor();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
	
					// The pause gives the device list time to change before index 0 is reread. A
					// failed exec is only printed and the loop moves on; if no pass puts the
					// wanted name at index 0, the result stays -1.
					Tools.Sleep(400);
					if (devName.equalsIgnoreCase(getOutputDeviceIDName(0)))
					{
						rez=0;
						break;
					}
				}
			}
		} //devID
		
		return rez;
	} //setDefaultOutputDeviceForVistaAndUp
	
	/**
	 * Return codes: -4 for null or names shorter than 2 characters; -3 for names containing
	 * "primary " or "default "; -2 when no output matches or the match is index 0. Otherwise it
	 * returns the Vista cycling result (0 or -1) for version 4 and up, or the native setter's
	 * result for older systems.
	 */
	public static int setDefaultOutputDeviceByName(String name)
	{
		System.out.println("Setting default output for: "+name);
		int rez=-4;
		if (name==null || name.length()<2) return -4;
		if (name.toLowerCase().indexOf("primary ")!=-1 || name.toLowerCase().indexOf("default ")!=-1) 
			return -3;
		
		int devID=getOutputDeviceIDByName(name);
		System.out.println("Found output ID for device as: "+Integer.toString(devID));
		if (devID>0)
		{
			if (getWindowsVersion()>=4) //vista and up
			{
				rez=setDefaultOutputDeviceForVistaAndUp(devID);
			}
			else
			{
				rez=setPrefferedOutputDevice(devID);
			}
		}
		else
		{
			rez=-2;
		}
		
		return rez;
	} //setDefaultOutputDeviceByName
	
	/**
	 * Looks up a key named by this whole string in the system-root preferences node and returns
	 * null when the key is absent.
	 */
	public static String getMachineGuid()
	{
		Preferences userPref = Preferences.systemRoot();
		return userPref.get("HKLM\\SOFTWARE\\Microsoft\\Cryptography\\MachineGuid", null);
	}
}
