<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>PO0</I><S>100,12</S><L>0,0</L><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Posted</TX></DATA></ITEM>
<ITEM><I>PO0</I><DATA><TX>Posted: {data}</TX></DATA></ITEM>
</PGD>
</P>
