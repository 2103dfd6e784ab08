package simulator.devices;

import simulator.Pin;

/**
 * And calculates the logical AND of the two inputs.
 */
public class And extends Device{
	
	int busSize = 1;

	public And(String name, int busSize) {
		this.busSize = busSize;
		this.name = name;
		// A one-bit AND uses plain pin names in1, in2 and out without the "§" index. step branches
		// on busSize the same way, so both places must change together.
		if(busSize==1) {
			this.name = name;
			inputs.put("in1", new Pin("in1"));
			inputs.put("in2", new Pin("in2"));
			
			/* put output pin out */
			outputs.put("out", new Pin("out"));
		} else {
			for(int i = 1; i <= busSize; i++) {
				/* put input pin in1 and in2 */
				inputs.put("in1§"+i, new Pin("in1§"+i));
				inputs.put("in2§"+i, new Pin("in2§"+i));
				
				/* put output pin out */
				outputs.put("out§"+i, new Pin("out§"+i));
			}
		}
		
	}

	@Override
	public void step() {
		if(busSize!=1) { 
			for(int i = 1; i <= this.busSize; i++) {
				outputs.get("out§"+i).setValue((inputs.get("in1§"+i).getValue() && inputs.get("in2§"+i).getValue()));
			}
		}else {
					outputs.get("out").setValue((inputs.get("in1").getValue() && inputs.get("in2").getValue()));
				}
	}

}
