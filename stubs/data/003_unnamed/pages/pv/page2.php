<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>P2A</I><S>100,12</S><L>0,0</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>P2B</I><S>100,12</S><L>0,13</L><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Page two</TX></DATA></ITEM>
<ITEM><I>P2A</I><DATA><TX>Back</TX><CMD>Back</CMD></DATA></ITEM>
<ITEM><I>P2B</I><DATA><TX>Seen {hits} times</TX></DATA></ITEM>
</PGD>
</P>
