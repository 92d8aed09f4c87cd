<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><STE><I>W_STE</I><S>100,9</S><L>0,0</L><BCS>0x3060C0</BCS></STE></R>
<R><LRN><I>W_LRN</I><S>100,9</S><L>0,10</L><BCS>0x3060C0</BCS><J>2</J></LRN></R>
<R><SBT><I>W_CHK</I><S>100,9</S><L>0,20</L><BCS>0x3060C0</BCS><BCBD>0x80C0FF</BCBD></SBT></R>
<R><SBT><I>W_R1</I><S>50,9</S><L>0,30</L><BCS>0x3060C0</BCS><BCBD>0x80C0FF</BCBD></SBT>
<SBT><I>W_R2</I><S>50,9</S><L>50,30</L><BCS>0x3060C0</BCS><BCBD>0x80C0FF</BCBD></SBT></R>
<BGT><I>W_GRP</I><F>F</F></BGT>
<BGT><I>W_RAD</I><F>F</F></BGT>
<R><PD><I>W_PD</I><S>100,9</S><L>0,40</L><BC>0x202020</BC><BCS>0x3060C0</BCS>
<TE><I>D1</I><S>100,100</S><BC>0x303030</BC><BCS>0x3060C0</BCS></TE>
<TE><I>D2</I><S>100,100</S><BC>0x303030</BC><BCS>0x3060C0</BCS></TE></PD></R>
<R><OP><I>W_OP</I><S>100,9</S><L>0,50</L>
<TE><I>O1</I><S>100,100</S></TE><TE><I>O2</I><S>100,100</S></TE><TE><I>O3</I><S>100,100</S></TE></OP></R>
<R><MW><I>W_MW</I><S>100,9</S><L>0,80</L>
<TE><I>M1</I><S>100,100</S><BCS>0x3060C0</BCS></TE><TE><I>M2</I><S>100,100</S><BCS>0x3060C0</BCS></TE></MW></R>
<R><TE><I>W_NEXT</I><S>100,9</S><L>0,90</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Widgets</TX></DATA></ITEM>
<ITEM><I>W_STE</I><DATA><TX>This label is far too long for one line, so it scrolls sideways</TX></DATA></ITEM>
<ITEM><I>W_LRN</I><DATA><TX>Size|Small|Medium|Large, far too wide for this picker</TX></DATA></ITEM>
<ITEM><I>W_CHK</I><DATA><TX>Subscribe</TX></DATA></ITEM>
<ITEM><I>W_R1</I><DATA><TX>Red</TX></DATA></ITEM>
<ITEM><I>W_R2</I><DATA><TX>Blue</TX></DATA></ITEM>
<ITEM><I>W_GRP</I><DATA><SBTT>CHECK</SBTT><ABGT>W_CHK</ABGT></DATA></ITEM>
<ITEM><I>W_RAD</I><DATA><SBTT>RADIO</SBTT><ABGT>W_R1</ABGT><ABGT>W_R2</ABGT><TX>10</TX></DATA></ITEM>
<ITEM><I>W_PD</I><DATA><PDMX>2</PDMX></DATA></ITEM>
<ITEM><I>D1</I><DATA><TX>First choice</TX></DATA></ITEM>
<ITEM><I>D2</I><DATA><TX>Second choice</TX></DATA></ITEM>
<ITEM><I>W_OP</I><DATA><PDHBC>0x3060C0</PDHBC></DATA></ITEM>
<ITEM><I>O1</I><DATA><TX>Option one</TX></DATA></ITEM>
<ITEM><I>O2</I><DATA><TX>Option two</TX></DATA></ITEM>
<ITEM><I>O3</I><DATA><TX>Option three</TX></DATA></ITEM>
<ITEM><I>M1</I><DATA><TX>Strip one</TX></DATA></ITEM>
<ITEM><I>M2</I><DATA><TX>Strip two</TX></DATA></ITEM>
<ITEM><I>W_NEXT</I><DATA><TX>More widgets</TX><UR>/widgets2.php</UR></DATA></ITEM>
</PGD>
</P>
