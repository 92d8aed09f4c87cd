<P><SST>1</SST><SRT>1</SRT>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>RF0</I><S>100,12</S><L>0,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Refresh</TX></DATA></ITEM>
<ITEM><I>RF0</I><DATA><TX>Refreshed {hits} times</TX></DATA></ITEM>
</PGD>
</P>
