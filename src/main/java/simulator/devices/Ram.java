/*
 * Random-access memory holding one int word per address, with 2^selectSize words. step() places
 * the word at the address pins on out§1..out§busSize. postStep() writes the in pins into that word
 * while load is high, so a write shows on out at the next step. reset() also clears the memory.
 */
package simulator.devices;

import simulator.Pin;

public class Ram extends Device {
	int busSize = 1;
	int selectSize = 1;
	int ways = 2;

	int[] ram;

	public Ram(String name, int ways, int busSize) {
		this.busSize = busSize;
		this.name = name;
		this.ways = ways;

		// Maps the way count to an address width, e.g. 256 ways give 8 address pins; any other
		// count keeps selectSize 1, which means two words.
		if(ways == 4) {
			selectSize = 2;
		} else if(ways == 8) {
			selectSize = 3;
		} else if(ways == 16) {
			selectSize = 4;
		} else if(ways == 256) {
			selectSize = 8;
		} else if(ways == Math.pow(2,14)) {
			selectSize = 14;
		} else if(ways == Math.pow(2,15)) {
			selectSize = 15;
		} else if(ways == Math.pow(2,16)) {
			selectSize = 16;
		}

		ram = new int[(int) Math.pow(2,selectSize)];

		inputs.put("load", new Pin("load"));

		for(int i = 1; i <= busSize; ++i) {
			outputs.put("out§"+i, new Pin("out§"+i));
			inputs.put("in§"+i, new Pin("in§"+i));
		}

		for(int i = 1; i <= selectSize; ++i) {
			inputs.put("address§"+i, new Pin("address§"+i));
		}
	}

	@Override
	public void step() {
		transformOutput(ram[transformSelect()]);
	}

	@Override
	public void postStep() {
		if(inputs.get("load").getValue()) {
			ram[transformSelect()] = transformInput();
		}
	}

	@Override
	public void preStep() {
	}

	@Override
	public boolean isSequential() {
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		ram = new int[(int) Math.pow(2,selectSize)];
	}

	/**
	 * out§1 takes bit 0 of the word, out§2 bit 1, and so on.
	 */
	private void transformOutput(int value) {
		for(int i = 1; i <= busSize; ++i) {
			outputs.get("out§"+i).setValue((value & 1) == 1);
			value >>= 1;
		}
	}

	/**
	 * address§1 is shifted in first, so it ends up as the most significant bit; e.g. three address
	 * pins 1,0,0 select word 4.
	 */
	private int transformSelect() {
		int select = 0;
		for(int i = 1; i <= selectSize; ++i) {
			select <<= 1;
			if(inputs.get("address§"+i).getValue())
				select |= 1;
		}

		return select;
	}

	// Bit i-1 holds in§i, matching the order transformOutput reads them back.
	private short transformInput() {
		short val = 0;

		for(int i = 1; i <= busSize; ++i) {
			if(inputs.get("in§"+i).getValue())
				val |= 1 << (i - 1);
		}

		return val;
	}
}
