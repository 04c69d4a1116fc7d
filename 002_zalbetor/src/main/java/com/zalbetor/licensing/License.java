/*
 * Holds the values carried in a license serial (two dates, a day count, a user name, a board
 * serial and a lite flag) and converts them to and from a three-block hyphenated text. parseSerial
 * splits the text on its first two hyphens, decodes each block through Convertor and fills the
 * fields. toSerial writes the same layout back from the fields. In each block the trailing
 * characters carry one part of the purchase date: day after the day count, month after the user
 * name, year after the board serial.
 */
package com.zalbetor.licensing;

import java.util.Date;

import bza.licensing.Convertor;

/**
 * 
 * Entity for license serial<br>
 * Stores data you see in serial
 *
 */
public class License {
	
	private Date data_achizitionare;
	private Date data_calculator;
	private int nr_zile;
	private String username;
	private String seria_mb;
	private boolean lite;
	
	/**
	 * Leaves data_calculator null.
	 */
	public License (){
		data_achizitionare=new Date();
		nr_zile = 0;
		username="";
		seria_mb="";
                lite=false;
	}
	
	public License(Date da,Date calc, int nz,String un,String sm,boolean lt){
		data_achizitionare = da;
		data_calculator=calc;
		nr_zile=nz;
		username = un;
		seria_mb = sm;
                lite=lt;
	}

	public Date getData_achizitionare() {
		return data_achizitionare;
	}

	public void setData_achizitionare(Date data_achizitionare) {
		this.data_achizitionare = data_achizitionare;
	}

	public int getNr_zile() {
		return nr_zile;
	}

	public void setNr_zile(int nr_zile) {
		this.nr_zile = nr_zile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSeria_mb() {
		return seria_mb;
	}

	public void setSeria_mb(String seria_mb) {
		this.seria_mb = seria_mb;
	}

	public Date getData_calculator() {
		return data_calculator;
	}

	public void setData_calculator(Date data_calculator) {
		this.data_calculator = data_calculator;
	}

    public boolean isLite() {
        return lite;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }
	
	/**
	 * Returns false on null or empty input, fewer than two hyphens, or a decoded number that fails
	 * to parse; the user name and board serial are already set by then.
	 */
	public boolean parseSerial(String srl) {
		String block1="";
		String block2="";
		String block3="";
	
		if (srl==null || srl.isEmpty()){
			return false;
		}
		
		int idx1 = srl.indexOf("-");
		if (idx1==-1){
			return false;
		}
		else{
			block1=srl.substring(0,idx1);
			int idx2 =srl.indexOf("-", idx1+1);
			if(idx2==-1){
				return false;
			}
			else{
				block2=srl.substring(idx1+1,idx2);
				block3=srl.substring(idx2+1,srl.length());
			}
		}
		
		
		String zile = "0";
		String zz = "0";
		
		//block 1 : zile
		if(block1.length()<4){
			if(block1.length()!=2){
				return false;
			}
			else{
				zile=Convertor.convertFromHH(block1.substring(0, block1.length()));
				zz=Integer.toString(new Date().getDate());
			}
		}
		else{
		    zile=Convertor.convertFromHH(block1.substring(0, block1.length()-2));
		    zz=Convertor.convertFromHH(block1.substring(block1.length()-2,block1.length()));			
		}
		
		//block2 : username
		setUsername(Convertor.convertFromMatrix(block2.substring(0,block2.length()-2)));
		String ll=Convertor.convertFromHH(block2.substring(block2.length()-2,block2.length()));
		
		//block3 : seria mb
		setSeria_mb(Convertor.convertFromHH(block3.substring(0, block3.length()-4)));
		String aa=Convertor.convertFromHH(block3.substring(block3.length()-4, block3.length()-2));
                setLite(block3.substring(block3.length()-1,block3.length()).equals("1"));
		
		int dtz=0;
		int dtl=0;
		int dta=0;
		
		try{
			setNr_zile(Integer.parseInt(zile));
		}
		catch(Exception e){
			return false;
		}
		
		try{
			dtz=Integer.parseInt(zz);
		}
		catch(Exception e){
			return false;
		}
		try{
			dtl=Integer.parseInt(ll);
		}
		catch(Exception e){
			return false;
		}
		try{
			dta=Integer.parseInt(aa);
		}
		catch(Exception e){
			return false;
		}
		
		// Date counts years from 1900 and months from 0, so dta 5 and dtl 3 give March 2005; the
		// time of day stays the current one.
		Date dtt = new Date();
		dtt.setDate(dtz);
		dtt.setMonth(dtl-1);
		dtt.setYear(100+dta);
		setData_achizitionare(dtt);
		return true;
	}

        /**
         * Keeps the first random character and puts the lite flag in the second, which is the last
         * character parseSerial reads.
         */
        private String randomToLite(String random) {
            String rez = random.substring(0, 1);
            if(isLite()) {
                rez += "1";
            } else {
                rez += "0";
            }
            return rez;
        }
	
	/**
	 * Builds the blocks in parse order; data_achizitionare must be non-null, and the year is
	 * written as years after 2000.
	 */
	public String toSerial(){
		String carr=Convertor.leading(Integer.toString(getNr_zile()));
		String rezz=Convertor.convert2HH(carr);
		carr=Convertor.leading(Integer.toString(getData_achizitionare().getDate()));
		rezz+=Convertor.convert2HH(carr);
		rezz+="-";
		
		rezz+=Convertor.convert2Matrix(getUsername());
		carr=Convertor.leading(Integer.toString(getData_achizitionare().getMonth()+1));
		rezz+=Convertor.convert2HH(carr);
		rezz+="-";
		
		rezz+=Convertor.convert2HH(getSeria_mb());
		carr=Convertor.leading(Integer.toString(getData_achizitionare().getYear()-100));
		rezz+=Convertor.convert2HH(carr)+randomToLite(Convertor.Random2Chars());
		
		return rezz;
	}
}
