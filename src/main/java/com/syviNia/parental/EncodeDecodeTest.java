/*
 * Encodes text with a nibble scheme and a two-byte key taken from a seed. Conv splits the low 8
 * bits of each char into two letters from 'A' to 'P', low nibble first. DeConv reverses that
 * pairing. EncryptString applies Conv, XORs the result with the key bytes in alternation, applies
 * Conv again, and frames the output with the two key bytes. DecryptString reads the key from the
 * frame and reverses these steps.
 */
package com.syviNia.parental;

import android.util.Log;

public class EncodeDecodeTest 
{	
	/**
	 * Holds the trimmed input length from the most recent Conv call.
	 */
	private int tempLength1=0;

	public char[] Conv(char []sbuf)
	{		
		String newinbuffer="";
		if (sbuf.toString() != newinbuffer)
		{
			String s = String.valueOf(sbuf);
			newinbuffer = s.trim();
			s = null;
			sbuf = newinbuffer.toCharArray();
			newinbuffer = null;
		}

		// Output is written from index 2, two letters per char, followed by a zero terminator.
		// Index 0 is set to zero and index 1 stays zero, so callers trim both leading slots away.
		final char[] outBuf = new char[4 * sbuf.length];

		int iVal, iValH, iValL;
		int i;
		if (sbuf.equals(""))
		{
			return null;
		}
		else
		{
			outBuf[0] = 0;					
			for (i = 1; i < sbuf.length + 1; i++)
			{				
				String hexString = Integer.toHexString(sbuf[i - 1]);
				iVal = Integer.parseInt(hexString,16);				
				iValH = iVal;
				iValL = iVal;
				iValL &= 0x0F;
				iValH &= 0xF0;
				iValH >>= 4;
				iValH &= 0x0F;
				// Maps each nibble to 'A' plus its value. For example, char 0x5A has low nibble
				// 0xA and high nibble 0x5, which become "KF".
				outBuf[i * 2] = (char)(iValL + 0x41);
				outBuf[(i * 2) + 1] = (char)(iValH + 0x41);
			}

			// Adds the zero terminator after the last pair. At that point i equals sbuf.length +
			// 1.
			outBuf[i * 2] = 0;
		}
				
		this.tempLength1=sbuf.length;				
		return outBuf;
	}
	
	public char[] DeConv(char[] sinbuf)
	{		
		final char[] outBuf = new char[4 * sinbuf.length];

		int iVal, iValH, iValL;

		if (sinbuf.equals(""))
			outBuf[0] = 0;
		else
		{
			outBuf[0] = 0;
			int len = sinbuf.length;
			// Each output char needs a pair of letters, so an input of odd length returns null.
			if (len % 2 == 1)
				return null;
			else
			{
				for (int i = 0; i < len / 2; i++)
				{
					iVal = 0;
					iValL = sinbuf[i * 2] - 0x41;
					iValH = sinbuf[(i * 2) + 1] - 0x41;
					iValH <<= 4;
					iValH &= 0xF0;
					// Rebuilds the byte from a low-then-high pair. For example, "KF" gives 0xA +
					// 0x50 = 0x5A.
					iVal = iValL + iValH;
					outBuf[i] = (char) iVal;
				}
				// Marks the end of the decoded chars; the rest of the 4x buffer stays zero, and
				// callers trim it off.
				outBuf[len / 2] = 0;
			}
		}
		return outBuf;
	}
	
	
	public String DecryptString(String insrting,Long seed)
	{
		char []tempStringCharArray= new char[insrting.length()];
	  
		int iVal0,iVal1 = 0;
		int Baseval1;
		char []baseConvertedStringCharArray=new char[insrting.length()];
		
		if (insrting.equals(""))
			return null;
		else
		{
			int iLen = insrting.length();
			// A valid string holds two key letters at each end around whole letter pairs, so an
			// odd length returns null.
			if (iLen % 2 == 1)
				return null;

			tempStringCharArray=insrting.toCharArray();
			
			for (int i = 0; i < iLen; i++)
			{
				// Any char outside 'A' to 'P' cannot be a nibble letter and makes the method
				// return null.
				if (tempStringCharArray[i] < 0x41 || tempStringCharArray[i] > 0x50)
				{
					return null;
				}
			}

			// Seed bytes are stored low nibble first at both ends of the string
			iVal0 = tempStringCharArray[0] - 0x41;
			iVal1 = tempStringCharArray[1] - 0x41;
			iVal1 <<= 4;
			iVal1 &= 0xF0;
			iVal0 = iVal1 + iVal0;

			Baseval1 = tempStringCharArray[iLen - 2] - 0x41;
			iVal1 = tempStringCharArray[iLen - 1] - 0x41;
			iVal1 <<= 4;
			iVal1 = iVal1&0xF0;

			iVal1 = Baseval1 + iVal1;
			
			if (seed != 0)
			{
			   char [] tempSeedChar=new char[iLen];
			   
				tempSeedChar[0]=(char)iVal0;
				tempSeedChar[1]=(char)iVal1;				
				
				Log.v("gjk","sdhgh");
				
			  // Matches EncryptString's adjustment: key bytes from 0x41 to 0x5A are raised by
			  // 0x1A, so 0x41 becomes 0x5B.
			  if ((iVal0 >= 0x41) && (iVal0 <= 0x5a))
				  iVal0 += 0x1a;

			  if ((iVal1 >= 0x41) && (iVal1 <= 0x5a))
				  iVal1 += 0x1a;
			}
			else
			{
					
			  if ((iVal0 >= 0x41) && (iVal0 <= 0x5a))
				  iVal0 += 0x1a;
			  if ((iVal1 >= 0x41) && (iVal1 <= 0x5a))
				  iVal1 += 0x1a;
			}

			char []outBuf = new char[iLen+1];
			if (outBuf.toString().equals(""))
				return null;
			
			char []outBufTemp = new char[iLen+1];
			if (outBufTemp.toString().equals(""))
				return null;
			char []outBufTempNew = new char[iLen+1];
			if (outBufTempNew.toString().equals(""))
				return null;
			
			
			// Drops the two key letters at each end before undoing the outer encoding.
			outBufTemp= String.valueOf(insrting).substring(2, insrting.length()- 2).toCharArray();

			outBufTempNew=String.valueOf(DeConv(outBufTemp)).trim().toCharArray();
									
			for (int i = 0; i < outBufTempNew.length; i++)
			{

				// Odd positions are XORed with the key byte from the end of the string and even
				// positions with the one from the start, which mirrors EncryptString.
				if (i % 2 == 1)
					outBufTempNew[i] = (char)(outBufTempNew[i] ^ iVal1);
				else
					outBufTempNew[i] = (char)(outBufTempNew[i] ^ iVal0);
			}
			// The second DeConv undoes the first Conv in EncryptString and yields the original
			// chars.
			baseConvertedStringCharArray=DeConv(outBufTempNew);
			if (baseConvertedStringCharArray != null)
			{
				return String.valueOf(baseConvertedStringCharArray).trim();
			}
		}
		return null;
	}
	
	public String EncryptString(String inbuff,Long seed)
	{		
		 	
		String intstr,seedstr;				
		
		int iVal0,iVal1 = 0;
	  	
		final char[] outBuf = new char[4 * inbuff.length()];

		// Empty input returns null.
		if (inbuff.equals("")) 
		{
			return null;
		}
			
		else
		{
			Long felix_seed = seed;
			int iLen = inbuff.length();
			char[] szbuf = new char[4 * (iLen + 1)];				
			char[] dbuf = new char[4 * (iLen + 1)];
			if (outBuf.toString().equals(""))
			{
				szbuf[0] = '\0';
				dbuf[0] = '\0';
				szbuf[1] = '\0';
				dbuf[1] = '\0';				
			}
			// A seed of 0 takes the current time in milliseconds instead, so the key changes from
			// call to call.
			if (felix_seed == 0)
			{
				seedstr = "";
				seedstr = Long.toHexString(System.currentTimeMillis()); 
			}
			else
			{
				seedstr = "";
				seedstr = Long.toHexString(felix_seed); 		
			}
				
			String temp2 = "";
			String temp3 = "";
			// The last two hex digits become iVal0 and the two before them become iVal1. For
			// example, seed 0x1234 gives iVal0 0x34 and iVal1 0x12. A seed with fewer than four
			// hex digits throws StringIndexOutOfBoundsException.
			temp2=seedstr.substring(seedstr.length() - 2);
			temp3=seedstr.substring(seedstr.length() - 4, seedstr.length() - 2);
			intstr = temp2;
			seedstr = temp3;
			iVal0 = Integer.parseInt(intstr, 16);
			iVal1 = Integer.parseInt(seedstr, 16);
			// The unadjusted key bytes are kept so they can be written into the frame, while the
			// adjusted copies are used for the XOR.
			int iSeed0 = iVal0;
			int iSeed1 = iVal1;
			if ((iVal0 >= 0x41) && (iVal0 <= 0x5a))
				iVal0 += 0x1a;
			
			if ((iVal1 >= 0x41) && (iVal1 <= 0x5a))
				iVal1 += 0x1a;					
			char []ob1= new char[inbuff.toCharArray().length];
			// Conv trims the input first, so leading and trailing whitespace is not encoded.
			ob1=Conv(inbuff.toCharArray());			
			String s3 = String.valueOf(ob1);		
			String s33="";
			s33= s3.trim();
			s3=null;
			String s12="";
			s12= s33.trim();
			s33=null;			
			ob1 = s12.toCharArray();
			String s13=s12.trim();
			s12=null;
			ob1 =s13.toCharArray();
			s13 =null;			
			int ilent=0;
			ilent= ob1.length;
			char []ob=new char[ilent*2];
			for (int i1 = 0; i1 < ob1.length; i1++)
			{

				if (i1 % 2 == 1)
					ob1[i1] = (char)(ob1[i1] ^ iVal1);
				else
					ob1[i1] = (char)(ob1[i1] ^ iVal0);
			}
			
			// The seed characters are written into the untrimmed buffer around the encoded data
			char []ob5 =new char[ilent*2];			
			// After this second Conv, each input char takes four letters, and ilent below counts
			// them without the zero slots.
			ob5=Conv(ob1);			
			String s5 = String.valueOf(ob5);
			String s6 = s5.trim();
			s5=null;
			ilent=s6.length();
			s6=null;
			int iValH, iValL;
			iValH = iSeed0;
			iValL = iSeed0;
			iValL &= 0x0F;
			iValL += 0x41;				
			iValH &= 0xF0;
			iValH >>= 4;	
			iValH &= 0x0F;
			iValH += 0x41;			
			ob5[0] = (char) iValL;
			ob5[1] = (char) iValH;
			iValH = iSeed1;
			iValL = iSeed1;
			iValL &= 0x0F;
			iValL += 0x41;			
			iValH &= 0xF0;
			iValH >>= 4;	
			iValH &= 0x0F;
			iValH += 0x41;			
			// The second key byte goes just after the encoded letters. The final string length is
			// 4n + 4 for n trimmed input chars.
			ob5[ilent+2] = (char) iValL;
			ob5[ilent+3] = (char) iValH;			
			ob5[ilent + 2 + 2] = '\0';
			String ob4= String.valueOf(ob5);
			ob5=null;
			String ob7 = ob4.trim() ;
			ob4=null;

			ob5= ob7.toCharArray();
			ob7=null;
			
			if (outBuf.toString().equals(""))
			{
				ob.toString();
			}
			
			return String.valueOf(ob5);
		}

		
	}	
	
}
